/*
 * Passes the auto-focus finished event to the controller's onAutoFocusFinished while UFocus is
 * active. Events that arrive while it is inactive are ignored.
 */
package com.htc.camera.ufocus;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$3$3 implements EventHandler<AutoFocusEventArgs> {
    final /*synthetic*/ UFocusController$3 this$1;

    UFocusController$3$3(UFocusController$3 ufocuscontroller_3) {
        this.this$1 = ufocuscontroller_3;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs e) {
        // this$1.this$0 reaches the UFocus controller through the component callback that
        // registered this handler.
        if (this.this$1.this$0.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
            this.this$1.this$0.onAutoFocusFinished(event, sender, e);
        }
    }
}
