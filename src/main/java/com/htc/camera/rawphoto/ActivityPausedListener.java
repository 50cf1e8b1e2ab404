/*
 * Reacts to any change of the activity's paused flag while raw photo mode is on, whatever the new
 * value. If a capture is being tracked, it completes that capture through the owner. It then
 * clears the storage-low shown flag.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ActivityPausedListener implements PropertyChangedListener<Boolean> {

    final RawPhotoUI owner;

    ActivityPausedListener(RawPhotoUI owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(final Property<Boolean> source,
            final PropertyChangedEventArgs<Boolean> e) {
        if (owner.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED)) {
            if (owner.m_CaptureHandle != null) {
                owner.completeCapture(owner.m_CaptureHandle);
            }
            owner.m_StorageLowShown = false;
        }
    }

}
