/*
 * Camera-device event handler that moves the dual-camera state machine forward when a camera
 * device event arrives while dual camera is enabled. It can open the secondary camera early for
 * human-joint capture when the OPEN_FRONT_CAM_FIRST_IN_HUMAN_JOINT switch is on.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.CameraType;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class DualCameraController$8 implements EventHandler<CameraDeviceEventArgs> {
    final DualCameraController owner;
    DualCameraController$8(DualCameraController dualCameraController) {
        this.owner = dualCameraController;
    }
    public void onEventReceived(Event<CameraDeviceEventArgs> event, Object object, CameraDeviceEventArgs cameraDeviceEventArgs) {
        if (!this.owner.isDualCameraEnabled.getValue().booleanValue()) {
            return;
        }
        switch (this.owner.m_State) {
            // While switching from main to dual, the only action is the early secondary open for
            // human-joint capture; the state is left unchanged.
            case MainToDual: {
                if (DualCameraController.OPEN_FRONT_CAM_FIRST_IN_HUMAN_JOINT && this.owner.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)) {
                    LOG.W(this.owner.TAG, "onEventReceived() - Open front camera first for human joint capture");
                    this.owner.openSecondaryCamera(this.owner.selectSecondaryCamera());
                    break;
                }
                break;
            }
            case DualPrimaryMainClosed:
            case DualPrimaryFrontClosed: {
                // From either closed state, a front-camera event makes the front camera the
                // primary camera, and no early secondary open is made.
                if (cameraDeviceEventArgs.cameraType == CameraType.Front) {
                    this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontOpening);
                    break;
                }
                // Any non-front camera gets the same early secondary open as in MainToDual, done
                // before the state changes.
                if (DualCameraController.OPEN_FRONT_CAM_FIRST_IN_HUMAN_JOINT && this.owner.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)) {
                    LOG.W(this.owner.TAG, "onEventReceived() - Open front camera first for human joint capture");
                    this.owner.openSecondaryCamera(this.owner.selectSecondaryCamera());
                }
                // The state becomes main-opening whether or not the secondary camera was opened
                // early.
                this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainOpening);
            }
        }
    }
}
