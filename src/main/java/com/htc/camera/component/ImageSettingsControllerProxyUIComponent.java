/*
 * Builder for the Realtime-category proxy created from the camera activity as an
 * ImageSettingsControllerProxy, while ImageSettingsControllerComponent builds the controller
 * itself on the camera thread.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ImageSettingsControllerProxyUIComponent extends HTCCameraComponentBuilder {
    ImageSettingsControllerProxyUIComponent() {
        super("Image Settings Controller Proxy (UI)", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ImageSettingsControllerProxy createInstance(HTCCamera cameraActivity) {
        return new ImageSettingsControllerProxy(cameraActivity);
    }

}
