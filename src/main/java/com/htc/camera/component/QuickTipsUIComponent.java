/*
 * Builder that registers the component named QuickTipsUI and creates a new QuickTipsUI bound to
 * the camera activity per request.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class QuickTipsUIComponent extends HTCCameraComponentBuilder {
    protected QuickTipsUIComponent() {
        super("QuickTipsUI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public QuickTipsUI createInstance(HTCCamera cameraActivity) {
        return new QuickTipsUI(cameraActivity);
    }
}
