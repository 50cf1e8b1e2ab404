/*
 * When the camera mode changes, recomputes the auto face capture state and resets both first-toast
 * flags. This lets the voice and auto capture toasts be shown again in the new mode.
 */
package com.htc.camera.component;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$18 implements PropertyChangedListener<CameraMode> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$18(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> propertyChangedEventArgs) {
        this.ui.updateAutoFaceCaptureState();
        this.ui.m_Is1stVoiceCaptureToastShown = false;
        this.ui.m_Is1stAutoCaptureToastShown = false;
    }
}
