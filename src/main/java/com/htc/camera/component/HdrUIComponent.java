/*
 * Builder that creates an HdrUI bound to the camera activity, reporting support only where
 * HdrController.isSupported does, so the UI and controller builders agree.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class HdrUIComponent extends HTCCameraComponentBuilder {
    protected HdrUIComponent() {
        super("HDR UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public HdrUI createInstance(HTCCamera cameraActivity) {
        return new HdrUI(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return HdrController.isSupported(cameraActivity);
    }

}
