/*
 * Handles the close-camera control broadcast by checking three conditions in order: the capture UI
 * is not blocked, the taking-picture state is Ready, and the recording state is Ready. The first
 * condition that fails logs a warning and the camera stays open.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.camera.base.EventArgs;

/**
 * Finishes the camera on a close camera intent when it is idle.
 */
class ControlIntentReceiver extends BroadcastReceiver {

    /**
     * Constructor for class ControlIntentReceiver
     *
     * @param camera the instance of HTCCamera.
     */
    ControlIntentReceiver(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LOG.V("HTCCamera", "onReceive() - Control intent received : ", action);
        // Any other action, including a null one, is ignored, because equals on the constant
        // string returns false for null.
        if ("com.htc.camera.intent.action.CLOSE_CAMERA".equals(action)) {
            if (this.camera.isCaptureUIBlocked.getValue() == true) {
                LOG.W("HTCCamera", "onReceive() - UI blocked");

            } else if (!TakingPictureState.Ready.equals(this.camera.takingPictureState.getValue())) {
                LOG.W("HTCCamera", "onReceive() - Taking picture state is " + this.camera.takingPictureState);

            } else if (!RecordingState.Ready.equals(this.camera.recordingState.getValue())) {
                LOG.W("HTCCamera", "onReceive() - Recording state is " + this.camera.recordingState);

            } else {
                LOG.W("HTCCamera", "onReceive() - Finish activity");

                // The self-finishing event is raised before finish() is called, so its handlers
                // run before the finish request is made.
                this.camera.raiseEvent(HTCCamera.EVENT_SELF_FINISHING, EventArgs.EMPTY);
                this.camera.finish();
            }
        }
    }

    private final HTCCamera camera;
}
