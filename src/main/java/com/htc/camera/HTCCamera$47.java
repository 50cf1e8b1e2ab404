package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

/**
 * Handles external commands directly on the calling thread, without deferring through invokeAsync.
 */
class HTCCamera$47 implements EventHandler<ExternalCommandEventArgs> {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$47(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onEventReceived(Event<ExternalCommandEventArgs> event, Object sender, ExternalCommandEventArgs e) {
        this.this$0.onExternalCommandReceived(e);
    }
}
