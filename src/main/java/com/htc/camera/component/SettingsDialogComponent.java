/*
 * Builder that takes its registered name from SettingsDialog.NAME, keeping it in step with the
 * dialog class, and creates a SettingsDialog on the camera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

class SettingsDialogComponent extends HTCCameraComponentBuilder {
    public SettingsDialogComponent() {
        super(SettingsDialog.NAME);
    }


    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }
    
    public SettingsDialog createInstance(HTCCamera cameraActivity) {
        return new SettingsDialog(cameraActivity);
    }
}
