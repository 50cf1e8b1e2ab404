/*
 * Builder that creates a PanoramaController2 on the camera thread, with support taken from
 * PanoramaController2.isSupported; PanoramaUI2Component applies the same test but also excludes
 * service mode.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class PanoramaController2Component extends CameraThreadComponentBuilder {
    PanoramaController2Component() {
        super("Panorama Controller2");
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public PanoramaController2 createInstance(CameraThread cameraThread) {
        return new PanoramaController2(cameraThread);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return PanoramaController2.isSupported(cameraActivity);
    }

}
