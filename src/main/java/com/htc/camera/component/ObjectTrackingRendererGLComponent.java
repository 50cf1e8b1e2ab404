/*
 * Builder for the OpenGL object-tracking renderer, creating a GLObjectTrackingRenderer bound to
 * the camera activity; unlike the non-OpenGL builder it adds no policy check.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ObjectTrackingRendererGLComponent extends HTCCameraComponentBuilder {
    ObjectTrackingRendererGLComponent() {
        super("Object-Tracking Renderer (OpenGL)");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public GLObjectTrackingRenderer createInstance(HTCCamera cameraActivity) {
        return new GLObjectTrackingRenderer(cameraActivity);
    }
}
