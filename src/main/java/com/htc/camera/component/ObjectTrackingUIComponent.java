/*
 * Builder that creates an ObjectTrackingUI bound to the camera activity, one new instance per
 * createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ObjectTrackingUIComponent extends HTCCameraComponentBuilder {
    ObjectTrackingUIComponent() {
        super("Object Tracking UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ObjectTrackingUI createInstance(HTCCamera cameraActivity) {
        return new ObjectTrackingUI(cameraActivity);
    }

}
