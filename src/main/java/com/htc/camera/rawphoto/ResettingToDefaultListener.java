/*
 * Clears the saved introduction-done preference on any change of the activity's
 * resetting-to-default flag. It does this whatever the new value is and whether or not raw photo
 * mode is on, so the introduction can be offered again.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ResettingToDefaultListener implements PropertyChangedListener<Boolean> {

    final RawPhotoUI owner;

    ResettingToDefaultListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(final Property<Boolean> source,
            final PropertyChangedEventArgs<Boolean> e) {
        owner.setIntroSuccessPref(false);
    }

}
