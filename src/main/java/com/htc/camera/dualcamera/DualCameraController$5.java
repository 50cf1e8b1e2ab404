/*
 * Event handler that starts shutting down dual capture by moving the controller into a closing
 * state. It does nothing while dual camera is disabled or when the state is not one of the active
 * main-primary or front-primary states.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$5 implements EventHandler<EventArgs> {
    final DualCameraController owner;
    DualCameraController$5(DualCameraController dualCameraController) {
        this.owner = dualCameraController;
    }
    public void onEventReceived(Event<EventArgs> event, Object object, EventArgs eventArgs) {
        if (!this.owner.isDualCameraEnabled.getValue().booleanValue()) {
            return;
        }
        switch (this.owner.m_State) {
            // Any live main-primary state, including opening, starting, stopped and taking a
            // picture, goes to main-closing.
            case DualPrimaryMain:
            case DualPrimaryMainOpening:
            case DualPrimaryMainStarting:
            case DualPrimaryMainStopped:
            case DualPrimaryMainTakingPicture: {
                this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainClosing);
                // The secondary camera is closed right away in the main-primary case. In the
                // front-primary case it stays open until the closing handler completes the front
                // close.
                this.owner.closeSecondaryCamera(false);
                break;
            }
            case DualPrimaryFront:
            case DualPrimaryFrontOpening:
            case DualPrimaryFrontStarting:
            case DualPrimaryFrontStopped:
            case DualPrimaryFrontTakingPicture: {
                this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontClosing);
                break;
            }
            // Closing, closed and transition states are ignored, so a repeated event does not
            // close twice.
            default:
                return;
        }
    }
}
