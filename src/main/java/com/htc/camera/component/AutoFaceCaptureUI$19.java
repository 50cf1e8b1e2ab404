/*
 * Logs settings menu state changes. Once the menu reaches Opened, it resets both first-toast flags
 * so the voice and auto capture toasts can be shown again later. Other states leave the flags
 * unchanged.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$19 implements PropertyChangedListener<UIState> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$19(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> eventArgs) {
        LOG.V(this.ui.TAG, "settingsMenuState:" + eventArgs.newValue);
        if (eventArgs.newValue == UIState.Opened) {
            this.ui.m_Is1stVoiceCaptureToastShown = false;
            this.ui.m_Is1stAutoCaptureToastShown = false;
        }
    }
}
