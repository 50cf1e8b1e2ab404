/*
 * When the watched Boolean turns true, cancels pending messages 10003, 10403 and 10006 and resets
 * both first-toast flags so the voice and auto capture toasts can show again. It also allows MTK
 * auto capture and queues message 10011. A false value does nothing.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$10 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$10(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
        if (eventArgs.newValue.booleanValue()) {
            this.ui.removeMessages(10003);
            this.ui.removeMessages(10403);
            this.ui.removeMessages(10006);
            this.ui.m_Is1stVoiceCaptureToastShown = false;
            this.ui.m_Is1stAutoCaptureToastShown = false;
            this.ui.mCanMtkAutoCapture = true;
            this.ui.sendMessage(this.ui, 10011, 0, 0, null, true);
        }
    }
}
