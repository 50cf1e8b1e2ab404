/*
 * Tracks the current capture mode. On each change it resets the owner's two first-time toast
 * flags. It also moves the owner's mPhotoVideoSupportedModeLisentner from the old mode's
 * isPhotoModeSupported and isVideoModeSupported properties to the new mode's.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$30 implements PropertyChangedListener<CaptureMode>{
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$30(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
        LOG.V(owner.TAG, "captureMode:", args.newValue);
        owner.m_Is1stVoiceCaptureToastShown = false;
        owner.m_Is1stAutoCaptureToastShown = false;
        
        // Detaching from the old mode first keeps the shared listener attached only to the current
        // mode. The null checks cover the first assignment and a mode being cleared.
        if (args.oldValue != null) {
            args.oldValue.isPhotoModeSupported.removeChangedCallback(owner.mPhotoVideoSupportedModeLisentner);
            args.oldValue.isVideoModeSupported.removeChangedCallback(owner.mPhotoVideoSupportedModeLisentner);
        }
        
        if (args.newValue != null) {
            args.newValue.isPhotoModeSupported.addChangedCallback(owner.mPhotoVideoSupportedModeLisentner);
            args.newValue.isVideoModeSupported.addChangedCallback(owner.mPhotoVideoSupportedModeLisentner);
        }
    }
}
