/*
 * Holds a base-package event key and its arguments, and replays them into the activity's
 * two-argument onCameraThreadEventReceived when run.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;

class HTCCamera$43$1 implements Runnable {
    final /* synthetic */ HTCCamera$43 this$1;
    final /* synthetic */ EventKey eventKey;
    final /* synthetic */ EventArgs e;

    HTCCamera$43$1(HTCCamera$43 this$1, EventKey eventKey, EventArgs eventArgs) {
        this.this$1 = this$1;
        this.eventKey = eventKey;
        this.e = eventArgs;
    }

    public void run() {
        // The sender is not kept, so only the key and arguments reach the activity.
        this.this$1.this$0.onCameraThreadEventReceived(this.eventKey, this.e);
    }
}
