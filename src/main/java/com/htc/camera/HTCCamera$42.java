/*
 * Event handler that does no work in the notifying call: it wraps each event with its sender and
 * arguments and passes them to the activity's invokeAsync.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class HTCCamera$42 implements EventHandler {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$42(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onEventReceived(Event event, Object sender, EventArgs e) {
        this.this$0.invokeAsync(new HTCCamera$42$1(this, event, sender, e));
    }
}
