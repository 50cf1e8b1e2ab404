/*
 * Builder that creates a new ProcessingDialogUI bound to the camera activity for each
 * createComponent call, typed precisely by createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class ProcessingDialogUIComponent extends HTCCameraComponentBuilder {
    protected ProcessingDialogUIComponent() {
        super("Processing Dialog UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ProcessingDialogUI createInstance(HTCCamera cameraActivity) {
        return new ProcessingDialogUI(cameraActivity);
    }
}
