/*
 * JPEG event handler that passes each event's index and raw JPEG bytes to onJpegDataReceived and
 * does no filtering or checking of its own.
 */
package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.JpegEventArgs;

class ZoeController$23 implements EventHandler<JpegEventArgs> {
    final ZoeController zoeController;

    ZoeController$23(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<JpegEventArgs> event, Object sender, JpegEventArgs args) {
        this.zoeController.onJpegDataReceived(args.index, args.jpegRawData);
    }
}
