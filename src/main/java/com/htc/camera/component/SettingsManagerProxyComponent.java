/*
 * Builder that registers the settings manager proxy with its SettingsManagerProxy class under
 * Launch_Before_Grant_Permission, the same category as SettingsManagerComponent, and creates the
 * proxy on the camera thread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class SettingsManagerProxyComponent extends CameraThreadComponentBuilder {
    SettingsManagerProxyComponent() {
        super("Settings Manager (Proxy)", SettingsManagerProxy.class, ComponentCategory.Launch_Before_Grant_Permission);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public SettingsManagerProxy createInstance(CameraThread cameraThread) {
        return new SettingsManagerProxy(cameraThread);
    }

}
