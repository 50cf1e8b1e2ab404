/*
 * Handles the camera parameter setup event. While Zoe is active on the main camera in photo mode,
 * it has the controller write its settings before preview starts and then reports the change back
 * through the event arguments.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraType;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$7 implements EventHandler<CameraParamsSetupEventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$7(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<CameraParamsSetupEventArgs> sender, Object source, CameraParamsSetupEventArgs args) {
        if (this.zoeController.isZoeActive.getValue().booleanValue() && this.zoeController.getCameraType() == CameraType.Main && this.zoeController.getCameraMode() == CameraMode.Photo) {
            this.zoeController.setupParamsBeforeStartingPreview(args.cameraController);
            // Tells the sender that this handler modified the parameters.
            args.notifyParameterChanged();
        }
    }
}
