/*
 * Handles the end of an HFM download for the capture UI by mapping the result code to the voice
 * client status property and then tearing down the download client. Result 0 marks voice as
 * supported, aborts any current HFM session and, if the activity is neither pausing nor paused,
 * reserves the service again. A result of -1 or any other value marks it as not installed.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;
import com.htc.lib1.hfmclient.HfmDownloadClient;

class AutoFaceCaptureUI$1 extends HfmDownloadClient.DownloadCallback {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$1(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onDownloadFinish(int result, String errorMessage) {
        LOG.V(ui.TAG, "onDownloadFinish: " + result + ", " + errorMessage);
        if (result == 0) {
            LOG.V(ui.TAG, "onDownloadFinish() - completed");
            ui.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Support);
            // Each abort pushes one handle onto m_VoiceCaptureHandles. The HFM callback's
            // onAbortComplete pops one handle per completion and sends 10403 once the list is
            // empty.
            if (ui.mHFMClient != null) {
                Handle handle = new Handle("VoiceCaptureAbort");
                ui.m_VoiceCaptureHandles.add(handle);
                ui.mHFMClient.abort();
            }
            // Both flags must be false before reserving, so a download that finishes while the
            // activity is going to or staying in the background does not grab the service.
            if (!ui.getCameraActivity().isActivityPausing.getValue().booleanValue()) {
                if (!ui.getCameraActivity().isActivityPaused.getValue().booleanValue()) {
                    ui.reserveHFMService(true);
                }
            }
        } else if (result == -1) {
            LOG.E(ui.TAG, "onDownloadFinish() - fail");
            ui.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.NotInstall);
        } else {
            LOG.E(ui.TAG, "onDownloadFinish() - unknown error");
            ui.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.NotInstall);
        }
        // This runs for every result, so the callback is stopped and the field cleared whether the
        // download succeeded or failed. A later download needs a new client.
        if (ui.mHfmDownloadClient != null) {
            ui.mHfmDownloadClient.stopDownloadCallback();
        }
        ui.mHfmDownloadClient = null;
    }
}
