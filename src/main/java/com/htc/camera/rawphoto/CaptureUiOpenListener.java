/*
 * Recomputes the expand menu's visibility when the capture UI's open flag changes during raw photo
 * mode. The menu shows only when the capture UI is open and the settings menu is Closed.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureUiOpenListener implements PropertyChangedListener<Boolean> {

    final RawPhotoUI owner;

    CaptureUiOpenListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(final Property<Boolean> source,
            final PropertyChangedEventArgs<Boolean> e) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            owner.updateExpandMenuVisibility();
        }
    }

}
