/*
 * Ties rotation and sliding-UI locks to the UI state during an active split capture. Opened
 * unlocks both. Closed locks both, but only once at least one panel info exists; a Closed state
 * with an empty list, and any other state, leaves the locks as they are.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitPhotoUI$21
        implements PropertyChangedListener<UIState>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$21(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> ev)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.isTrue()) &&
                (ev.newValue == UIState.Opened)) {
            this.splitPhotoUI.unlockRotation();
            this.splitPhotoUI.unlockSlidingCameraUI();
        } else if ((this.splitPhotoUI.isSplitCaptureActive.isTrue()) && (ev.newValue == UIState.Closed) &&
                (this.splitPhotoUI.m_SplitPanelInfos.size() > 0)) {
            this.splitPhotoUI.lockRotation();
            this.splitPhotoUI.lockSlidingCameraUI();
        }
    }
}
