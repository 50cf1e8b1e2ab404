/*
 * Parameter-setup handler that, while dual camera is enabled, sets the front camera's save_mirror
 * parameter to true during its setup.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class DualCameraController$9 implements EventHandler<CameraParamsSetupEventArgs> {
    final DualCameraController owner;
    DualCameraController$9(DualCameraController dualCameraController) {
        this.owner = dualCameraController;
    }
    public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object object, CameraParamsSetupEventArgs cameraParamsSetupEventArgs) {
        if (this.owner.isDualCameraEnabled.getValue().booleanValue() && cameraParamsSetupEventArgs.cameraType.isFrontCamera()) {
            cameraParamsSetupEventArgs.cameraController.setCameraParameter("save_mirror", "true");
            // The change is reported back through the event arguments so the setup knows a
            // parameter changed.
            cameraParamsSetupEventArgs.notifyParameterChanged();
        }
    }
}
