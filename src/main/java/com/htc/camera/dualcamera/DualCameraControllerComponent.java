/*
 * Builds the realtime component named "Dual-Camera Controller" for a given camera thread.
 * createComponent forwards to createController, so the framework path and a direct call both get a
 * new DualCameraController bound to that thread.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class DualCameraControllerComponent extends CameraThreadComponentBuilder {

    public DualCameraControllerComponent() {
        super("Dual-Camera Controller", ComponentCategory.Realtime);
    }
    public DualCameraController createController(CameraThread cameraThread) {
        return new DualCameraController(cameraThread);
    }
    @Override
    public Component createComponent(CameraThread cameraThread) {
        return this.createController(cameraThread);
    }
}
