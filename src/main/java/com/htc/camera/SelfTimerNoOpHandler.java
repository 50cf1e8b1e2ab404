/*
 * Accepts self-timer events, but its name comparison leads to no action in either case, so
 * receiving an event has no effect on the camera.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.photopattern.SelfTimerEventArgs;

class SelfTimerNoOpHandler implements EventHandler<SelfTimerEventArgs> {

    SelfTimerNoOpHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<SelfTimerEventArgs> sender, Object instance, SelfTimerEventArgs eventArgs) {
        if (eventArgs.mName.compareTo("HTCCamera takePicture") != 0) {
        }
    }

    private final HTCCamera camera;
}
