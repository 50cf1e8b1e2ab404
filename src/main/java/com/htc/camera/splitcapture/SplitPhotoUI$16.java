/*
 * On each event of this kind during an active split capture, refreshes the panel infos; the event
 * arguments are not read.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class SplitPhotoUI$16
        implements EventHandler<EventArgs>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$16(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
    {
        if (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue())
            this.splitPhotoUI.onPanelInfosChanged();
    }
}
