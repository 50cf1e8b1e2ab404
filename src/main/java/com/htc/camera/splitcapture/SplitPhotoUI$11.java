/*
 * Calls onCameraThreadRunning only when the value changes to true while split capture is active
 * and the state is WaitingForController; a null new value counts as not true.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class SplitPhotoUI$11
        implements PropertyChangedListener<Boolean>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$11(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> newValue)
    {
        if (Boolean.TRUE.equals(newValue.newValue) && (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) == ISplitPhotoController.SplitPhotoState.WaitingForController))
            this.splitPhotoUI.onCameraThreadRunning();
    }
}
