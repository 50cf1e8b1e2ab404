/*
 * Builder that registers the Settings Manager with its SettingsManager class under the
 * Launch_Before_Grant_Permission category and creates one bound to the camera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class SettingsManagerComponent extends HTCCameraComponentBuilder {
    SettingsManagerComponent() {
        super("Settings Manager", SettingsManager.class, ComponentCategory.Launch_Before_Grant_Permission);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public SettingsManager createInstance(HTCCamera cameraActivity) {
        return new SettingsManager(cameraActivity);
    }

}
