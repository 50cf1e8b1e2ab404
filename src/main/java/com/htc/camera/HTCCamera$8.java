package com.htc.camera;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class HTCCamera$8 implements EventHandler<EventArgs> {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$8(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    /**
     * Uses resendMessage so the UI handler gets message 10600 again on each event.
     */
    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
        HandlerUtils.resendMessage(this.this$0.mUIHandler, 10600);
    }
}
