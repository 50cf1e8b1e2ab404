/*
 * Forwards the auto focus cancel event's arguments to the UI's onAutoFocusCanceled, which does all
 * the handling. The event object and its owner are not used.
 */
package com.htc.camera.component;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class AutoFaceCaptureUI$15 implements EventHandler<AutoFocusEventArgs> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$15(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object eventOwner, AutoFocusEventArgs eventArgs) {
        this.ui.onAutoFocusCanceled(eventArgs);
    }
}
