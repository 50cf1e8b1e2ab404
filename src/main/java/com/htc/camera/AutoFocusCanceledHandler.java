/*
 * Forwards each auto-focus-canceled event to the camera's onAutoFocusCanceled, passing the event
 * arguments unchanged and ignoring the sender and instance arguments.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

// Auto focus handlers


class AutoFocusCanceledHandler implements EventHandler<AutoFocusEventArgs> {

    AutoFocusCanceledHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> sender, Object instance, AutoFocusEventArgs eventArgs) {
        this.camera.onAutoFocusCanceled(eventArgs);
    }

    private final HTCCamera camera;
}
