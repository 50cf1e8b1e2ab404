/*
 * Builder that creates a new RotateDialogManager bound to the camera activity for each
 * createComponent call, typed precisely by createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class RotateDialogManagerComponent extends HTCCameraComponentBuilder {
    RotateDialogManagerComponent() {
        super("Rotate Dialog Manager");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public RotateDialogManager createInstance(HTCCamera cameraActivity) {
        return new RotateDialogManager(cameraActivity);
    }
}
