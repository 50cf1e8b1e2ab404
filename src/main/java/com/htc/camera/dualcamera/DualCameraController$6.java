/*
 * Event handler that completes a close begun by moving into a closing state. Main-closing becomes
 * main-closed, and front-closing closes the secondary camera and then becomes front-closed.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$6 implements EventHandler<EventArgs> {
    final DualCameraController owner;
    DualCameraController$6(DualCameraController dualCameraController) {
        this.owner = dualCameraController;
    }
    public void onEventReceived(Event<EventArgs> event, Object object, EventArgs eventArgs) {
        if (!this.owner.isDualCameraEnabled.getValue().booleanValue()) {
            return;
        }
        switch (this.owner.m_State) {
            case DualPrimaryMainClosing: {
                this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainClosed);
                break;
            }
            case DualPrimaryFrontClosing: {
                // This is where the front-primary path closes the secondary camera, which the
                // handler that starts closing leaves open for that path.
                this.owner.closeSecondaryCamera(false);
                this.owner.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontClosed);
                break;
            }
        }
    }
}
