/*
 * When the watched Boolean turns true, hides both the auto capture and voice command toasts and
 * drops pending messages 10003, 10403 and 10005, so none of that queued work runs afterwards. A
 * false value is ignored.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$11 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$11(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
        if (eventArgs.newValue.booleanValue()) {
            this.ui.showAutoCaptureToast(false);
            this.ui.showVoiceCommandToast(false);
            this.ui.removeMessages(10003);
            this.ui.removeMessages(10403);
            this.ui.removeMessages(10005);
        }
    }
}
