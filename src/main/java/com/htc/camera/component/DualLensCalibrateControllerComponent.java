/*
 * Builder that creates a DualLensCalibrateController on the camera thread, with support decided by
 * the controller's static isSupported check for the activity, the same check
 * DualLensCalibrateUIComponent uses for the calibration UI.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class DualLensCalibrateControllerComponent extends CameraThreadComponentBuilder {
    DualLensCalibrateControllerComponent(){
        super("DualLensCalibrate Controller");
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public DualLensCalibrateController createInstance(CameraThread cameraThread) {
        return new DualLensCalibrateController(cameraThread);
    }

    @Override
    protected boolean isSupported(HTCCamera htcCamera) {
        return DualLensCalibrateController.isSupported(htcCamera);
    }

}
