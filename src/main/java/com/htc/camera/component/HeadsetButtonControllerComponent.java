/*
 * Builder that creates a HeadsetButtonController bound to the camera activity, returning it as a
 * Component from createComponent and as its own type from createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class HeadsetButtonControllerComponent extends HTCCameraComponentBuilder {
    HeadsetButtonControllerComponent() {
        super("Headset Button Controller");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public HeadsetButtonController createInstance(HTCCamera cameraActivity) {
        return new HeadsetButtonController(cameraActivity);
    }

}
