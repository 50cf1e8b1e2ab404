package com.htc.camera.ufocus;

import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$9 implements EventHandler<CameraDeviceEventArgs> {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$9(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<CameraDeviceEventArgs> event, Object sender, CameraDeviceEventArgs e) {
        // Camera-opening events are forwarded without checking whether ufocus is active.
        this.this$0.onCameraOpening(event, sender, e);
    }
}
