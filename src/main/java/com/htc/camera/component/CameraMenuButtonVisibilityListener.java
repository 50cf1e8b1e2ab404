/*
 * Re-evaluates the camera menu button's visibility whenever the observed Boolean property changes,
 * ignoring the new value and leaving the decision to updateCameraMenuButtonVisibility.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuButtonVisibilityListener implements PropertyChangedListener<Boolean> {
    private final CameraMenuUI menuUI;

    CameraMenuButtonVisibilityListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> eventArgs) {
        menuUI.updateCameraMenuButtonVisibility();
    }
}
