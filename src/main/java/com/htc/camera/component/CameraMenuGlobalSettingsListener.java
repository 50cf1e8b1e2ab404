/*
 * While the camera menu is OPEN, hides the global settings button when the observed Boolean
 * becomes true and shows it when it becomes false; in any other menu state the change is ignored.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/*package*/class CameraMenuGlobalSettingsListener implements PropertyChangedListener<Boolean> {
    private final CameraMenuUI menuUI;

    CameraMenuGlobalSettingsListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> eventArgs) {
        if (menuUI.mMenuState == CameraMenuUI.MenuState.OPEN) {
            if (eventArgs.newValue) {
                menuUI.showUI(menuUI.m_GlobalSettingsBtn, false, false);
            } else {
                menuUI.showUI(menuUI.m_GlobalSettingsBtn, true, false);
            }
        }
    }
}
