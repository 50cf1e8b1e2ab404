package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$3 implements EventHandler<EventArgs> {
    final ZoeController this$0;

    ZoeController$3(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e) {
        // The recorder is released and both prepared counters cleared, so the next preparation
        // starts from new counters.
        this.this$0.releaseMediaRecorder();
        this.this$0.m_PreparedDirectoryCounter = null;
        this.this$0.m_PreparedFileCounter = null;
    }
}
