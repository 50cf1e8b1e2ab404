/*
 * Reacts to a boolean that the log labels hasDialog. When it turns false, the owner posts message
 * 10403 and shows either the user agreement toast or the voice command and auto capture toasts.
 * When it turns true, pending messages 10003, 10404 and 10403 are removed, both toasts are hidden
 * and any HFM client is aborted.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$4 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$4(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        LOG.V(owner.TAG, "hasDialog:" + String.valueOf(args.newValue));

        if (!args.newValue) {
            owner.sendMessage(owner, 10403, 0, 0, null, true);
            // canShowUserAgreeToast selects one branch only, so the agreement toast and the two
            // feature toasts are never requested in the same call.
            if(owner.canShowUserAgreeToast()){
                owner.showUserAgreeToast();
            } else {
                owner.showVoiceCommandToast(true);
                owner.showAutoCaptureToast(true);
            }
            
        } else {
            owner.removeMessages(10003);
            owner.removeMessages(10404);
            owner.removeMessages(10403);
            owner.showAutoCaptureToast(false);
            owner.showVoiceCommandToast(false);

            if (owner.mHFMClient != null) {
                Handle handle = new Handle("VoiceCaptureAbort");
                // The handle is added to m_VoiceCaptureHandles before abort() is called, so it is
                // already in the list when the abort runs.
                owner.m_VoiceCaptureHandles.add(handle);
                owner.mHFMClient.abort();
            }
        }
    }
    
}
