/*
 * Logs every action screen state change and hides both the auto capture and voice command toasts
 * when the new state is Opening. Any other UIState leaves the toasts as they are.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$13 implements PropertyChangedListener<UIState> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$13(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> eventArgs) {
        LOG.V(this.ui.TAG, "actionScreenState:" + eventArgs.newValue);
        if (eventArgs.newValue == UIState.Opening) {
            this.ui.showAutoCaptureToast(false);
            this.ui.showVoiceCommandToast(false);
        }
    }
}
