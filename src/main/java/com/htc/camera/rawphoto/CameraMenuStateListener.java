/*
 * Closes the raw photo introduction dialog when the camera menu starts opening or is open while
 * raw photo mode is on. This matches checkCanShowDialog, which refuses to show a dialog unless the
 * camera menu is Closed.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuStateListener implements PropertyChangedListener<UIState> {

    final RawPhotoUI owner;

    CameraMenuStateListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Property<UIState> source,
            PropertyChangedEventArgs<UIState> e) {
        // Closing and Closed leave the dialog alone.
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED) &&
                (e.newValue == UIState.Opened || e.newValue == UIState.Opening)) {
            owner.hideIntroductionDialog();
        }
    }

}
