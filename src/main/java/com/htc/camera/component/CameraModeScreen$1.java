package com.htc.camera.component;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraModeScreen$1 implements PropertyChangedListener<CameraMode> {
    final CameraModeScreen this$0;

    CameraModeScreen$1(CameraModeScreen this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
        // The icon is skipped while a capture-mode change is pending or the activity is paused.
        if (!this.this$0.m_IsChangingCaptureMode && !this.this$0.getCameraActivity().isActivityPaused.getValue().booleanValue()) {
            this.this$0.showModeIcon(e.newValue);
        }
    }
}
