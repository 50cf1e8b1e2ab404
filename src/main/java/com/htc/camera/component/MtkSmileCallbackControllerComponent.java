/*
 * Builder that registers the Mtk SmileCallback Controller under the Realtime category and creates
 * a new MtkSmileCallbackController on the camera thread for each request.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class MtkSmileCallbackControllerComponent extends CameraThreadComponentBuilder {
    MtkSmileCallbackControllerComponent() {
        super("Mtk SmileCallback Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public MtkSmileCallbackController createInstance(CameraThread cameraThread) {
        return new MtkSmileCallbackController(cameraThread);
    }
}
