/*
 * Builder that registers Panorama UI2 under the Normal category and creates a PanoramaUI2 bound to
 * the camera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class PanoramaUI2Component extends HTCCameraComponentBuilder {
    protected PanoramaUI2Component() {
        super("Panorama UI2", ComponentCategory.Normal);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public PanoramaUI2 createInstance(HTCCamera cameraActivity) {
        return new PanoramaUI2(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        // A null activity or one in service mode is never supported; otherwise the answer matches
        // the panorama controller builder's test.
        if (cameraActivity != null && !cameraActivity.isServiceMode())
            return PanoramaController2.isSupported(cameraActivity);
        return false;
    }
}
