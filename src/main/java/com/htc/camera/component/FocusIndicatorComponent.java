/*
 * Builder that creates a new FocusIndicator bound to the camera activity for each createComponent
 * call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class FocusIndicatorComponent extends HTCCameraComponentBuilder {
    FocusIndicatorComponent() {
        super("Focus Indicator");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public FocusIndicator createInstance(HTCCamera cameraActivity) {
        return new FocusIndicator(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return true;
    }

}
