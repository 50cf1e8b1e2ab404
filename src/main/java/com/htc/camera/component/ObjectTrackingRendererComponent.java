/*
 * Builder for the non-OpenGL object-tracking renderer: it creates an ObjectTrackingRenderer on the
 * camera activity and reports support only when the feature table's preview rendering policy is
 * anything other than OPENGL.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.viewfinder.PreviewRenderingPolicy;

class ObjectTrackingRendererComponent extends HTCCameraComponentBuilder {
    ObjectTrackingRendererComponent()
    {
        super("Object-Tracking Renderer");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ObjectTrackingRenderer createInstance(HTCCamera cameraActivity) {
        return new ObjectTrackingRenderer(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        // The third argument is the default handed to getEnum; whenever the resulting policy is
        // OPENGL this builder reports no support.
        return FeatureTable.current().getEnum(
                FeatureTable.CAMERA_PREVIEW_RENDERING_POLICY,
                PreviewRenderingPolicy.class, FeatureTable.DefaultValues.CAMERA_PREVIEW_RENDERING_POLICY) !=
                PreviewRenderingPolicy.OPENGL;
    }

}
