/*
 * Handler on the camera thread's open event that publishes, once, whether human-joint and dual
 * capture are supported, then refreshes the UI support states.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.FeatureConfig;
import com.htc.camera.LOG;
import com.htc.camera.SupportState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$7 implements EventHandler<EventArgs> {
    final DualCameraController owner;
    DualCameraController$7(DualCameraController dualCameraController) {
        this.owner = dualCameraController;
    }
    /**
     * One-shot handler: once a controller exists it publishes the human-joint and dual-capture
     * support states and unregisters itself.
     */
    public void onEventReceived(Event<EventArgs> event, Object object, EventArgs eventArgs) {
        CameraController cameraController = this.owner.getCameraController();
        // With no controller yet, the handler stays registered and tries again on the next open
        // event.
        if (cameraController != null) {
            SupportState supportState = SupportState.SUPPORT;
            // Support is NOT_SUPPORT whenever the feature configuration rules it out; otherwise
            // the camera's human-joint-mode parameter is read.
            if (!FeatureConfig.canEnableHumanJoint()) {
                supportState = SupportState.NOT_SUPPORT;
            } else {
                String string = cameraController.getStringCameraParameter("human-joint-mode");
                supportState = string != null ? SupportState.SUPPORT : SupportState.SUPPORT;
            }
            LOG.V(this.owner.TAG, "Human-joint mode is ", supportState);
            this.owner.setReadOnlyProperty(IDualCameraController.PROPERTY_HUMAN_JOINT_SUPPORT_STATE, supportState);
            // Dual capture support comes only from the controller's own dual-camera check.
            this.owner.setReadOnlyProperty(IDualCameraController.PROPERTY_DUAL_CAPTURE_SUPPORT_STATE, cameraController.isDualCameraSupported() ? SupportState.SUPPORT : SupportState.NOT_SUPPORT);
            // The UI refresh runs after both properties are set, so it sees the new values.
            this.owner.updateUISupportStates();
            // Unregistering comes last, so the handler is removed only after the states have been
            // published.
            this.owner.getCameraThread().cameraOpenEvent.removeHandler(this);
        }
    }
}
