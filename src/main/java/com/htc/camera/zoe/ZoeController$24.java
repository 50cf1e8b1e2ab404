package com.htc.camera.zoe;

import com.htc.camera.OneValueEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$24 implements EventHandler<OneValueEventArgs<Integer>> {
    final ZoeController this$0;

    ZoeController$24(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<OneValueEventArgs<Integer>> event, Object obj, OneValueEventArgs<Integer> args) {
        // Passes the integer event value on as the index that timed out.
        this.this$0.onJpegDataTimeout(args.value.intValue());
    }
}
