/*
 * Holds one camera-thread event with its sender and arguments, and hands all three to the
 * activity's onCameraThreadEventReceived when the activity's invokeAsync runs it.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;

class HTCCamera$42$1 implements Runnable {
    final /* synthetic */ HTCCamera$42 this$1;
    final /* synthetic */ EventArgs e;
    final /* synthetic */ Event event;
    final /* synthetic */ Object sender;

    HTCCamera$42$1(HTCCamera$42 this$1, Event event, Object obj, EventArgs eventArgs) {
        this.this$1 = this$1;
        this.event = event;
        this.sender = obj;
        this.e = eventArgs;
    }

    public void run() {
        // this$1.this$0 reaches the activity through the enclosing handler.
        this.this$1.this$0.onCameraThreadEventReceived(this.event, this.sender, this.e);
    }
}
