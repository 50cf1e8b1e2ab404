/*
 * Hides both the auto capture and voice command toasts each time the subscribed event fires; the
 * event, its owner and its arguments are not read.
 */
package com.htc.camera.component;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class AutoFaceCaptureUI$12 implements EventHandler<EventArgs> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$12(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onEventReceived(Event<EventArgs> event, Object eventOwner, EventArgs eventArgs) {
        this.ui.showAutoCaptureToast(false);
        this.ui.showVoiceCommandToast(false);
    }
}
