package com.htc.camera.ufocus;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class UFocusController$7 implements EventHandler<EventArgs> {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$7(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e) {
        // Camera-close events are forwarded without checking whether ufocus is active.
        this.this$0.onCameraClosed(event, sender, e);
    }
}
