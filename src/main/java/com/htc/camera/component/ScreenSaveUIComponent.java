/*
 * Builder that registers the component named ScreenSaveUI and creates a new ScreenSaveUI bound to
 * the camera activity per request.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class ScreenSaveUIComponent extends HTCCameraComponentBuilder {
    protected ScreenSaveUIComponent() {
        super("ScreenSaveUI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ScreenSaveUI createInstance(HTCCamera cameraActivity) {
        return new ScreenSaveUI(cameraActivity);
    }
}
