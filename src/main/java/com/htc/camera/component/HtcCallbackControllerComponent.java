/*
 * Builder that registers the HTC Call-back Controller under the Realtime category and creates a
 * new HtcCallbackController on the camera thread for each request.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class HtcCallbackControllerComponent extends CameraThreadComponentBuilder {
    HtcCallbackControllerComponent() {
        super("HTC Call-back Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public HtcCallbackController createInstance(CameraThread cameraThread) {
        return new HtcCallbackController(cameraThread);
    }

}
