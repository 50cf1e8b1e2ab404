/*
 * Builder that registers the component named PortraitSceneUI and creates a new PortraitSceneUI
 * bound to the camera activity for each request.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class PortraitSceneUIComponent extends HTCCameraComponentBuilder {
    public PortraitSceneUIComponent() {
        super("PortraitSceneUI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public PortraitSceneUI createInstance(HTCCamera cameraActivity) {
        return new PortraitSceneUI(cameraActivity);
    }

}
