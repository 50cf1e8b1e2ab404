/*
 * Builder that creates a new SavingRecordingUI bound to the camera activity for each
 * createComponent call, typed precisely by createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class SavingRecordingUIComponent extends HTCCameraComponentBuilder {
    protected SavingRecordingUIComponent() {
        super("Saving Recording UI");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public SavingRecordingUI createInstance(HTCCamera cameraActivity) {
        return new SavingRecordingUI(cameraActivity);
    }
}
