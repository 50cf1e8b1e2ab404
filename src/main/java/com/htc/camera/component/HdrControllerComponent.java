/*
 * Builder that creates an HdrController on the camera thread; support comes from
 * HdrController.isSupported for the activity, the same test HdrUIComponent uses for the HDR UI.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class HdrControllerComponent extends CameraThreadComponentBuilder {
    HdrControllerComponent() {
        super("HDR Controller");
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public HdrController createInstance(CameraThread cameraThread) {
        return new HdrController(cameraThread);
    }

    @Override
    protected boolean isSupported(HTCCamera cameraActivity) {
        return HdrController.isSupported(cameraActivity);
    }

}
