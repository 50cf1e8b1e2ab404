/*
 * Follows the preview-started flag. On start it aborts any HFM client, reserves the HFM service,
 * posts message 10403, shows the voice command and auto capture toasts and refreshes the auto face
 * capture state. On stop it aborts the client, removes messages 10003, 10403 and 10005, sets
 * isStableFace to false and hides both toasts.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$9 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$9(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        LOG.V(owner.TAG, "isPreviewStarted:" + String.valueOf(args.newValue));
        if (args.newValue) {

            // Abort any running voice command before reserving the HFM service again.
            if (owner.mHFMClient != null) {
                Handle handle = new Handle("VoiceCaptureAbort");
                owner.m_VoiceCaptureHandles.add(handle);
                owner.mHFMClient.abort();
            }
            
            // reserveHFMService(true) runs whether or not mHFMClient was null.
            owner.reserveHFMService(true);

            owner.sendMessage(owner, 10403, 0, 0, null, true);
            owner.showVoiceCommandToast(true);
            owner.showAutoCaptureToast(true);
            owner.updateAutoFaceCaptureState();
        } else {
            if (owner.mHFMClient != null) {
                Handle handle = new Handle("VoiceCaptureAbort");
                owner.m_VoiceCaptureHandles.add(handle);
                owner.mHFMClient.abort();
            }

            // Removing the pending messages on stop means none of them fires while the preview is
            // down.
            owner.removeMessages(10003);
            owner.removeMessages(10403);
            owner.removeMessages(10005);

            // isStableFace is written through owner.propertyOwnerKey. Clearing it on stop keeps a
            // stable face found before the preview stopped from being carried over.
            owner.isStableFace.setValue(owner.propertyOwnerKey,false);
            owner.showAutoCaptureToast(false);
            owner.showVoiceCommandToast(false);
        }
        
    }
    
}
