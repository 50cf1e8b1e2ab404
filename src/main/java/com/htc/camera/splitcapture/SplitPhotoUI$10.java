/*
 * Closes out a split-photo take when a boolean property turns true while split capture is active,
 * unless the first image is still processing.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitPhotoUI$10
        implements PropertyChangedListener<Boolean>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$10(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> ev)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (ev.newValue.booleanValue()) && (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) != ISplitPhotoController.SplitPhotoState.FirstImageProcessing))
        {
            // A queued 10025 message is dropped and processFinalImage is run at once instead,
            // before the animation stops and the take ends.
            if (this.splitPhotoUI.hasMessages(10025))
            {
                this.splitPhotoUI.removeMessages(10025);
                this.splitPhotoUI.processFinalImage();
            }
            this.splitPhotoUI.setGLAnimationState(SplitPhotoUI.AnimationState.NotDraw);
            this.splitPhotoUI.endNextImageProcessing();
            this.splitPhotoUI.endTakingSplitPhoto();
            this.splitPhotoUI.hideProcessingDialog();
        }
    }
}
