/*
 * Builder that creates a PowerSavingManager bound to the camera activity, returning a new instance
 * for each createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class PowerSavingManagerComponent extends HTCCameraComponentBuilder {
    PowerSavingManagerComponent() {
        super("Power Saving Manager");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public PowerSavingManager createInstance(HTCCamera cameraActivity) {
        return new PowerSavingManager(cameraActivity);
    }

}
