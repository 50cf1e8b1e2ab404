/*
 * Event handler that sets the owning controller's capture mode back to Unknown whenever its event
 * fires, ignoring sender, source and arguments alike.
 */
package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$5 implements EventHandler<EventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$5(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<EventArgs> sender, Object source, EventArgs args) {
        this.zoeController.setCaptureMode(ZoeController.CaptureMode.Unknown);
    }
}
