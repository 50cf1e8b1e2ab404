/*
 * Registers a realtime component named "Shopping-Camera Controller" that, when built for a camera
 * thread, produces a ShoppingCameraController bound to that thread.
 */
package com.htc.camera.shoppingcamera;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class ShoppingCameraControllerComponent extends CameraThreadComponentBuilder {
    @Override
    public Component createComponent(CameraThread hostCameraThread) {
        // Delegates to createController, so the framework entry point and direct callers get the
        // same result: a new controller on every call, with nothing cached here.
        return this.createController(hostCameraThread);
    }

    public ShoppingCameraControllerComponent() {
        super("Shopping-Camera Controller", ComponentCategory.Realtime);
    }

    public ShoppingCameraController createController(CameraThread hostCameraThread) {
        return new ShoppingCameraController(hostCameraThread);
    }

}
