/*
 * Passes the camera-opened event to onCameraOpened unconditionally, so the controller hears of
 * every open, including those while UFocus is inactive.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$8 implements EventHandler<CameraDeviceEventArgs> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$8(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<CameraDeviceEventArgs> event, Object sender, CameraDeviceEventArgs e) {
        this.uFocusController.onCameraOpened(event, sender, e);
    }
}
