/*
 * Implements ISettingsManager on the camera thread by forwarding to a target component. The
 * settings property is read from the target, else from the UI-side ISettingsManager, else through
 * the base lookup, while setSettings reaches only the target. The constructor seeds the settings
 * as a read-only property from the UI manager, logging an error if none exists.
 */
package com.htc.camera.component;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.ISettingsManager;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyKey;

final class SettingsManagerProxy extends ProxyComponent<ISettingsManager> implements ISettingsManager {
    SettingsManagerProxy(CameraThread cameraThread) {
        super("Settings Manager (Proxy)", cameraThread, cameraThread.getCameraActivity(), ISettingsManager.class);

        ISettingsManager uiSettingsManager = getUIComponent(ISettingsManager.class);
        if(uiSettingsManager != null) {
            // Copy initial value
            setReadOnlyProperty(PROPERTY_SETTINGS, uiSettingsManager.getProperty(PROPERTY_SETTINGS));
        } else {
            LOG.E(TAG, "No ISettingsManager interface");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> propertyKey) {
        // Keys are compared by identity, so only the shared PROPERTY_SETTINGS instance takes the
        // forwarding path.
        if(propertyKey != PROPERTY_SETTINGS) {
            return super.getProperty(propertyKey);
        }

        ISettingsManager settingsManager = getTargetComponent();
        if(settingsManager == null) {
            if((settingsManager = getUIComponent(ISettingsManager.class)) == null) {
                return super.getProperty(propertyKey);
            }
        }
        
        // The unchecked cast holds because the key here is PROPERTY_SETTINGS, so TValue is that
        // key's value type.
        return (TValue) settingsManager.getProperty(PROPERTY_SETTINGS);
    }

    @Override
    public CloseableHandle setSettings(CameraSettings settings, int flags) {
        ISettingsManager settingsManager = getTargetComponent();
        if(settingsManager != null) {
            return settingsManager.setSettings(settings, flags);
        }
        
        LOG.E(TAG, "setSettings() - No ISettingsManager interface");
        // With no target the request is logged and dropped, so callers must allow a null handle.
        return null;
    }
}
