/*
 * Builder that creates a new SensorFocusController bound to the camera activity for each
 * createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class  SensorFocusControllerComponent extends HTCCameraComponentBuilder {

    SensorFocusControllerComponent()
    {
        super("Sensor-Focus Controller");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public SensorFocusController createInstance(HTCCamera cameraActivity) {
        return new SensorFocusController(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return true;
    }
}
