package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.JpegEventArgs;

class ZoeController$23 implements EventHandler<JpegEventArgs> {
    final ZoeController this$0;

    ZoeController$23(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<JpegEventArgs> event, Object sender, JpegEventArgs args) {
        // Passes the frame index and raw JPEG bytes on unchanged.
        this.this$0.onJpegDataReceived(args.index, args.jpegRawData);
    }
}
