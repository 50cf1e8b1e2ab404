/*
 * Builder that creates a new FlashRestrictionController bound to the camera activity for each
 * createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class FlashRestrictionControllerComponent extends HTCCameraComponentBuilder {
    FlashRestrictionControllerComponent() {
        super("Flash-Restriction Controller");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public FlashRestrictionController createInstance(HTCCamera cameraActivity) {
        return new FlashRestrictionController(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return true;
    }
}
