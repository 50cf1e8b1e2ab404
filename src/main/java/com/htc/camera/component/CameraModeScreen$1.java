/*
 * Shows the icon for the new camera mode, except while a capture-mode change is in progress or the
 * activity is paused. m_IsChangingCaptureMode is set by CameraModeScreen$2 and cleared by
 * CameraModeScreen$3 when the preview starts.
 */
package com.htc.camera.component;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraModeScreen$1 implements PropertyChangedListener<CameraMode> {
    final CameraModeScreen cameraModeScreen;

    CameraModeScreen$1(CameraModeScreen cameraModeScreen) {
        this.cameraModeScreen = cameraModeScreen;
    }

    @Override
    public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
        if (!this.cameraModeScreen.m_IsChangingCaptureMode && !this.cameraModeScreen.getCameraActivity().isActivityPaused.getValue().booleanValue()) {
            this.cameraModeScreen.showModeIcon(e.newValue);
        }
    }
}
