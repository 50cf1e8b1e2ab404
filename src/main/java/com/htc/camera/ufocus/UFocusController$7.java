/*
 * Passes the camera-closed event to onCameraClosed unconditionally, so the controller learns of
 * the close whether or not UFocus is active.
 */
package com.htc.camera.ufocus;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class UFocusController$7 implements EventHandler<EventArgs> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$7(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e) {
        this.uFocusController.onCameraClosed(event, sender, e);
    }
}
