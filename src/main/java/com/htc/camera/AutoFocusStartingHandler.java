/*
 * Passes each auto-focus-starting event on to the camera's onAutoFocusStarting with its event
 * arguments, while the sender and instance arguments go unused.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class AutoFocusStartingHandler implements EventHandler<AutoFocusEventArgs> {

    AutoFocusStartingHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> sender, Object instance, AutoFocusEventArgs eventArgs) {
        this.camera.onAutoFocusStarting(eventArgs);
    }

    private final HTCCamera camera;
}
