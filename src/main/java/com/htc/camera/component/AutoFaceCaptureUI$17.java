/*
 * When the camera type changes, recomputes the auto face capture state and resets both first-toast
 * flags. This lets the voice and auto capture toasts be shown again for the new camera.
 */
package com.htc.camera.component;

import com.htc.camera.CameraType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$17 implements PropertyChangedListener<CameraType> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$17(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> propertyChangedEventArgs) {
        this.ui.updateAutoFaceCaptureState();
        this.ui.m_Is1stVoiceCaptureToastShown = false;
        this.ui.m_Is1stAutoCaptureToastShown = false;
    }
}
