/*
 * Builder that registers the Make-Up Controller under the Realtime category and creates a new
 * MakeUpController on the camera thread for each request.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class MakeUpControllerComponent  extends CameraThreadComponentBuilder {
    MakeUpControllerComponent() {
        super("Make-Up Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public MakeUpController createInstance(CameraThread cameraThread) {
        return new MakeUpController(cameraThread);
    }

}
