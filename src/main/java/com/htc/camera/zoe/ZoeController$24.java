/*
 * Handler that unboxes the event's integer value and passes it to onJpegDataTimeout. A null value
 * would throw a NullPointerException during unboxing.
 */
package com.htc.camera.zoe;

import com.htc.camera.OneValueEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$24 implements EventHandler<OneValueEventArgs<Integer>> {
    final ZoeController zoeController;

    ZoeController$24(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<OneValueEventArgs<Integer>> event, Object obj, OneValueEventArgs<Integer> args) {
        this.zoeController.onJpegDataTimeout(args.value.intValue());
    }
}
