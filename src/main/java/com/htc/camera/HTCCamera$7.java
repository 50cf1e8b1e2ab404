package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class HTCCamera$7 implements EventHandler<ExceptionEventArgs> {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$7(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only the exception is passed on. The sender and key are ignored.
     */
    public void onEventReceived(Object sender, EventKey<ExceptionEventArgs> eventKey, ExceptionEventArgs e) {
        this.this$0.onUnhandledException(e.exception);
    }
}
