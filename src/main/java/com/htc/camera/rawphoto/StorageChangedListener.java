/*
 * Resets the owner's storage-low shown flag whenever the selected storage changes during raw photo
 * mode; pause and exit reset the same flag.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.io.IStorage;

class StorageChangedListener implements PropertyChangedListener<IStorage> {

    final RawPhotoUI owner;

    StorageChangedListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<IStorage> key,
            PropertyChangeEventArgs<IStorage> args) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            owner.m_StorageLowShown = false;
        }
    }

}
