/*
 * Releases the controller's media recorder when its event fires, but only while Zoe is active;
 * unlike preparation, no check of camera type or mode is made.
 */
package com.htc.camera.zoe;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$9 implements EventHandler<EventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$9(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<EventArgs> sender, Object source, EventArgs args) {
        if (this.zoeController.isZoeActive.getValue().booleanValue()) {
            this.zoeController.releaseMediaRecorder();
        }
    }
}
