/*
 * Passes the camera-opening event to onCameraOpening unconditionally, so the controller hears of
 * every opening, including those while UFocus is inactive.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$9 implements EventHandler<CameraDeviceEventArgs> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$9(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<CameraDeviceEventArgs> event, Object sender, CameraDeviceEventArgs e) {
        this.uFocusController.onCameraOpening(event, sender, e);
    }
}
