/*
 * Handler for base-package events that defers each one through the activity's invokeAsync. The
 * sender argument is dropped at this step.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class HTCCamera$43 implements EventHandler<EventArgs> {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$43(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
        this.this$0.invokeAsync(new HTCCamera$43$1(this, eventKey, e));
    }
}
