/*
 * When the dialog is cancelled rather than answered, voice capture is switched off and the client
 * status becomes RejectDownload. This is the same result as the negative button in
 * AutoFaceCaptureUI$33.
 */
package com.htc.camera.component;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;

class AutoFaceCaptureUI$35 implements DialogInterface.OnCancelListener{
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$35(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LOG.V(owner.TAG, "onCancel");
        owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
        owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.RejectDownload);
    }

}
