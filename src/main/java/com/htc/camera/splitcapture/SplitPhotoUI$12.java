/*
 * Forwards every change of this property to onNormalComponentsInitialized while split capture is
 * active, whatever the new value is.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class SplitPhotoUI$12
        implements PropertyChangedListener<Boolean>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$12(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> newValue)
    {
        if (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue())
            this.splitPhotoUI.onNormalComponentsInitialized();
    }
}
