/*
 * Builder that creates a new ProcessingDialogManager bound to the camera activity for each
 * createComponent call, typed precisely by createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ProcessingDialogManagerComponent extends HTCCameraComponentBuilder {
    ProcessingDialogManagerComponent() {
        super("Processing Dialog Manager");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ProcessingDialogManager createInstance(HTCCamera cameraActivity) {
        return new ProcessingDialogManager(cameraActivity);
    }

}
