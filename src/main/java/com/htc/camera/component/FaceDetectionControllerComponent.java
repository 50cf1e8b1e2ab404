/*
 * Builder that creates a new FaceDetectionController on the camera thread for each createComponent
 * call, exposing the concrete type through createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class FaceDetectionControllerComponent extends CameraThreadComponentBuilder {
    FaceDetectionControllerComponent() {
        super("Face Detection Controller");
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public FaceDetectionController createInstance(CameraThread cameraThread) {
        return new FaceDetectionController(cameraThread);
    }

}
