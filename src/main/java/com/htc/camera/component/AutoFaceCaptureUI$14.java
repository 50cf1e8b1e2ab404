/*
 * Tracks whether a finger is on the screen. A touch blocks auto capture, clears the stable face
 * flag and cancels a pending message 10007, while a release queues 10007 with a delay.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class AutoFaceCaptureUI$14 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$14(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Object owner, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> eventArgs) {
        LOG.V(this.ui.TAG, "PROPERTY_IS_TOUCH_ON_SCREEN:" + eventArgs.newValue);
        if (eventArgs.newValue.booleanValue()) {
            this.ui.mCanAutoCapture = false;
            this.ui.isStableFace.setValue(this.ui.propertyOwnerKey, Boolean.valueOf(false));
            this.ui.removeMessages(10007);
            return;
        }
        // The delay is 2000 ms, and a touch within that time removes the message, so it only runs
        // after the finger has stayed off the screen for that long.
        this.ui.sendMessage(this.ui, 10007, 0, 0, null, 2000L, true);
    }
}
