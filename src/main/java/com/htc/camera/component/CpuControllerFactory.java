/*
 * Builds a Realtime CpuController for the camera activity, but reports support only when
 * DisplayDevice identifies the device as an HTC device.
 */
package com.htc.camera.component;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;

class CpuControllerFactory extends HTCCameraComponentBuilder {
    CpuControllerFactory() {
        super("CPU Controller", ComponentCategory.Realtime);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        // The result ignores the activity and depends only on the device check.
        return DisplayDevice.isHtcDevice();
    }

    public CpuController create(HTCCamera cameraActivity) {
        return new CpuController(cameraActivity);
    }
    @Override
    public Component createComponent(HTCCamera camera) {
        return create(camera);
    }
}
