/*
 * Logs the new value of a boolean property and clears the owner's m_Is1stVoiceCaptureToastShown
 * flag whenever that property changes.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$3 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$3(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        LOG.V(owner.TAG, "mPhotoVideoSupportedModeLisentner new value:", args.newValue);
        // The flag is reset on every change, whether the new value is true or false.
        owner.m_Is1stVoiceCaptureToastShown = false;
    }
    
}
