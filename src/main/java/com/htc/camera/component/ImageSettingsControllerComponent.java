/*
 * Builder that registers the Image Settings Controller under the Realtime category and creates a
 * new ImageSettingsController on the camera thread for each request.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class ImageSettingsControllerComponent extends CameraThreadComponentBuilder {
    ImageSettingsControllerComponent() {
        super("Image Settings Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public ImageSettingsController createInstance(CameraThread cameraThread) {
        return new ImageSettingsController(cameraThread);
    }

}
