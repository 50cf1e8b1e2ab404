/*
 * On the activity's stopping event, hides the mode icon's parent view through showUI, provided the
 * icon view was found.
 */
package com.htc.camera.component;

import android.view.View;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraModeScreen$4 implements EventHandler<EventArgs> {
    final CameraModeScreen cameraModeScreen;

    CameraModeScreen$4(CameraModeScreen cameraModeScreen) {
        this.cameraModeScreen = cameraModeScreen;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
        if (this.cameraModeScreen.m_ModeImageView != null) {
            this.cameraModeScreen.showUI((View) this.cameraModeScreen.m_ModeImageView.getParent(), false, false);
        }
    }
}
