/*
 * Builder for the dual-lens calibration UI on the camera activity; it defers support to
 * DualLensCalibrateController.isSupported, the test the controller builder also uses, so both
 * builders give the same answer for one activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class DualLensCalibrateUIComponent  extends HTCCameraComponentBuilder {
    protected DualLensCalibrateUIComponent()
    {
        super("DUALLENSCALIBRATE UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public DualLensCalibrateUI createInstance(HTCCamera cameraActivity) {
        return new DualLensCalibrateUI(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return DualLensCalibrateController.isSupported(cameraActivity);
    }

}
