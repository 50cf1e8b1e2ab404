/*
 * Logs a negative button click, switches the voice capture setting off and publishes
 * RejectDownload as the voice client status. The dialog and which arguments are not used.
 */
package com.htc.camera.component;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;

class AutoFaceCaptureUI$33 implements DialogInterface.OnClickListener {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$33(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LOG.V(owner.TAG, "click Negative Button");
        // Ends in the same state as the cancel listener in AutoFaceCaptureUI$35.
        owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
        owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.RejectDownload);
    }

}
