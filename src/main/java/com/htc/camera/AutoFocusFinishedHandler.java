/*
 * Relays each auto-focus-finished event to onAutoFocusFinished on the camera given at
 * construction, forwarding only the event arguments and dropping sender and instance.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class AutoFocusFinishedHandler implements EventHandler<AutoFocusEventArgs> {

    AutoFocusFinishedHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> sender, Object instance, AutoFocusEventArgs eventArgs) {
        this.camera.onAutoFocusFinished(eventArgs);
    }

    private final HTCCamera camera;
}
