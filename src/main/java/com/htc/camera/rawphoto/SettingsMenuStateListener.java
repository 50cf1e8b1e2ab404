/*
 * Re-evaluates the expand menu's visibility on each settings menu state change during raw photo
 * mode. The menu stays hidden unless the settings menu is Closed, so even the Opening state hides
 * it.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SettingsMenuStateListener implements PropertyChangedListener<UIState> {

    final RawPhotoUI owner;

    SettingsMenuStateListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(final Property<UIState> source,
            final PropertyChangedEventArgs<UIState> e) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            owner.updateExpandMenuVisibility();
        }
    }

}
