/*
 * Builder that creates a new ObjectTrackingController on the camera thread for each
 * createComponent call, exposing the concrete type via createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class ObjectTrackingControllerComponent extends CameraThreadComponentBuilder {
    ObjectTrackingControllerComponent() {
        super("Object Tracking Controller");
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public ObjectTrackingController createInstance(CameraThread cameraThread) {
        return new ObjectTrackingController(cameraThread);
    }

}
