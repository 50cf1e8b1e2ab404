package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$20 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController this$0;

    ZoeController$20(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // Focus areas are recorded only while Zoe is active; otherwise the event is ignored.
        if (this.this$0.isZoeActive.isTrue()) {
            LOG.V(this.this$0.TAG, "setupAutoFocusCallbacks() - Set last focus area");
            this.this$0.m_LatestFocusAreas = args.focusAreas;
        }
    }
}
