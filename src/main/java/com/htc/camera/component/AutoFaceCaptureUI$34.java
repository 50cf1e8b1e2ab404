/*
 * Logs a positive button click and starts a language pack download through
 * owner.mHfmDownloadClient for the default locale. It then enables voice capture and publishes
 * Downloading as the client status.
 */
package com.htc.camera.component;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;

import java.util.Locale;

class AutoFaceCaptureUI$34 implements DialogInterface.OnClickListener {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$34(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LOG.V(owner.TAG, "click Positive Button");
        // Locale.getDefault() is read at click time, so the requested pack follows the system
        // language current at that moment.
        owner.mHfmDownloadClient.startDownloadLangPack(owner.getCameraActivity(), Locale.getDefault());
        owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, true);
        owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Downloading);
    }

}
