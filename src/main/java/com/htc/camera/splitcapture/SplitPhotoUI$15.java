/*
 * Calls onTakingPicture when the picture-taking state changes to TakingPicture during an active
 * split capture; all other states are ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitPhotoUI$15
        implements PropertyChangedListener<TakingPictureState>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$15(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> ev)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (ev.newValue == TakingPictureState.TakingPicture))
            this.splitPhotoUI.onTakingPicture();
    }
}
