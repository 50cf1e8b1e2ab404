/*
 * Builder that creates a FaceDetectionUI bound to the camera activity, returning the concrete type
 * from createInstance and the base Component type from createComponent.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class FaceDetectionUIComponent extends HTCCameraComponentBuilder {
    FaceDetectionUIComponent() {
        super("Face Detection UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public FaceDetectionUI createInstance(HTCCamera cameraActivity) {
        return new FaceDetectionUI(cameraActivity);
    }

}
