/*
 * Registers a realtime component named "Shopping-Camera UI" that builds a ShoppingCameraUI for the
 * given camera activity.
 */
package com.htc.camera.shoppingcamera;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class ShoppingCameraUIComponent extends HTCCameraComponentBuilder {
    @Override
    public Component createComponent(HTCCamera hostCamera) {
        return this.createUI(hostCamera);
    }

    public ShoppingCameraUIComponent() {
        super("Shopping-Camera UI", ComponentCategory.Realtime);
    }

    public ShoppingCameraUI createUI(HTCCamera hostCamera) {
        // Each call makes a new ShoppingCameraUI; no instance is kept or reused by this builder.
        return new ShoppingCameraUI(hostCamera);
    }

}
