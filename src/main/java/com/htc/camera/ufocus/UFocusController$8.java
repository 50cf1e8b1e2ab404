package com.htc.camera.ufocus;

import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class UFocusController$8 implements EventHandler<CameraDeviceEventArgs> {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$8(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Event<CameraDeviceEventArgs> event, Object sender, CameraDeviceEventArgs e) {
        // Camera-opened events are forwarded without checking whether ufocus is active.
        this.this$0.onCameraOpened(event, sender, e);
    }
}
