/*
 * Event handler that resets the owning controller's capture mode to Unknown each time the
 * subscribed event fires, without looking at the sender, source or arguments.
 */
package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$4 implements EventHandler<EventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$4(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<EventArgs> sender, Object source, EventArgs args) {
        this.zoeController.setCaptureMode(ZoeController.CaptureMode.Unknown);
    }
}
