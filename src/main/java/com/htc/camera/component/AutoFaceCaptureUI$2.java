/*
 * Receives the HFM voice service callbacks for the capture UI. Reserve completion sets
 * mbHFMServiceReady, configures the client only on result 1, and queues message 10008 whatever the
 * result. Command recognition sends 10404 with a matched command, or 10403 to listen again. Abort
 * completion uses m_VoiceCaptureHandles, which each abort() caller fills, to decide when to listen
 * again. Release clears the ready flag, and the remaining callbacks only log.
 */
package com.htc.camera.component;

import com.htc.camera.Handle;
import com.htc.camera.HtcSpeakConfidenceUtility;
import com.htc.camera.LOG;
import com.htc.lib1.hfmclient.HfmClient;

import java.util.Locale;

class AutoFaceCaptureUI$2 extends HfmClient.HfmCallback {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$2(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onReserveServiceComplete(int result) {
        // Only 1 leaves the service ready. A result of 2, the two permission errors or any other
        // code clears the flag, so the client settings below are applied only on success.
        if (result == 1) {
            this.ui.mbHFMServiceReady = true;
            // These setters use mHFMClient without a null check, so the client must still be
            // assigned when reservation completes.
            this.ui.mHFMClient.setNotificationSoundEnabled(false);
            this.ui.mHFMClient.setDefaultRetryEnabled(false);
            // The confidence level comes from the default locale at the time of reservation and is
            // set only here, so a later locale change takes effect on the next successful
            // reservation.
            this.ui.mHFMClient.setConfidenceLevel(HtcSpeakConfidenceUtility.getConfidence(Locale.getDefault()));
        } else if (result == 2) {
            this.ui.mbHFMServiceReady = false;
        } else if (result == -72) {
            LOG.W(this.ui.TAG, "HfmCallback onReserveServiceComplete: ERROR_PERMISSION_NEED_REQUEST");
            this.ui.mbHFMServiceReady = false;
        } else if (result == -73) {
            LOG.W(this.ui.TAG, "HfmCallback onReserveServiceComplete: ERROR_PERMISSION_GRANT_FAIL");
            this.ui.mbHFMServiceReady = false;
        } else {
            this.ui.mbHFMServiceReady = false;
        }
        LOG.V(this.ui.TAG, "HfmCallback onReserveServiceComplete: " + result + ", mbHFMServiceReady:" + this.ui.mbHFMServiceReady);
        // This is sent for every result, success or failure, so the UI can act on the new
        // mbHFMServiceReady value.
        this.ui.sendMessage(this.ui, 10008, 0, 0, null, true);
    }

    @Override
    public void onReleaseServiceComplete(int result) {
        this.ui.mbHFMServiceReady = false;
        LOG.V(this.ui.TAG, "HfmCallback onReleaseServiceComplete: " + result + ",mbHFMServiceReady:" + this.ui.mbHFMServiceReady);
    }

    @Override
    public void onSpeakComplete(int result) {
        LOG.V(this.ui.TAG, "HfmCallback onSpeakComplete: " + result);
    }

    @Override
    public void onSelectCommandComplete(int errorCode, String command) {
        LOG.V(this.ui.TAG, "HfmCallback onSelectCommandComplete: " + errorCode + ",command:" + command);
        // A command counts only if it exactly equals (case-sensitive) an entry of mStrCommands.
        // The first match sends 10404 carrying the command text. An unmatched non-null command
        // sends nothing, so this path does not restart listening.
        if (command != null) {
            for (int i = 0; i < this.ui.mStrCommands.length; i++) {
                if (command.equals(this.ui.mStrCommands[i])) {
                    this.ui.sendMessage(this.ui, 10404, 0, 0, command, true);
                    return;
                }
            }
        } else if (errorCode == -51) {
            this.ui.sendMessage(this.ui, 10403, 0, 0, null, true);
            LOG.V(this.ui.TAG, "HfmCallback request again");
        }
    }

    @Override
    public void onAbortComplete(int errorCode) {
        Handle handle;
        LOG.V(this.ui.TAG, "HfmCallback onAbortComplete: " + errorCode);
        // Code 4, logged as a user abort, empties the handle list and schedules 10403 after 1000
        // ms. Because the list is then empty, the block below does nothing.
        switch (errorCode) {
            case 4:
                this.ui.m_VoiceCaptureHandles.clear();
                this.ui.sendMessage(this.ui, 10403, 0, 0, null, 1000L, true);
                LOG.V(this.ui.TAG, "HfmCallback SUCCESS_USER_ABORT request again");
                break;
        }
        // Otherwise one handle is popped per completion, and 10403 is sent only when that pop
        // empties the list. Example: two aborts push two handles; the first completion leaves one
        // and sends nothing, and the second empties the list and requests listening once.
        if (this.ui.m_VoiceCaptureHandles.size() > 0) {
            handle = this.ui.m_VoiceCaptureHandles.get(this.ui.m_VoiceCaptureHandles.size() - 1);
            if (this.ui.m_VoiceCaptureHandles.remove(handle)) {
                if (this.ui.m_VoiceCaptureHandles.size() == 0) {
                    this.ui.sendMessage(this.ui, 10403, 0, 0, null, true);
                    LOG.V(this.ui.TAG, "HfmCallback onAbortComplete() - request again");
                    return;
                }
                return;
            }
            LOG.W(this.ui.TAG, "HfmCallback onAbortComplete() - failed to remove handle.");
        }
    }

    @Override
    public void onTimeout() {
        LOG.E(this.ui.TAG, "HfmCallback onTimeout, should not called since 0 timeout");
    }

    @Override
    public void onInterrupt() {
        LOG.V(this.ui.TAG, "HfmCallback onInterrupt");
    }

    @Override
    public void onCancelReservationComplete(int result) {
        LOG.V(this.ui.TAG, "HfmCallback onCancelReservationComplete");
    }

    @Override
    public void onHfmShutdown() {
        LOG.V(this.ui.TAG, "HfmCallback onHfmShutdown");
    }

    @Override
    public void onWakeUpModeComplete(int errorCode) {
        LOG.V(this.ui.TAG, "HfmCallback onWakeUpModeComplete");
    }
}
