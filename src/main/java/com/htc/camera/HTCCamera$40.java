package com.htc.camera;

/**
 * Runs prepareActionScreen later, for a capture handle fixed at construction.
 */
class HTCCamera$40 implements Runnable {
    final /* synthetic */ HTCCamera this$0;
    final /* synthetic */ CaptureHandle val$captureHandle;

    HTCCamera$40(HTCCamera this$0, CaptureHandle captureHandle) {
        this.this$0 = this$0;
        this.val$captureHandle = captureHandle;
    }

    public void run() {
        this.this$0.prepareActionScreen(this.val$captureHandle);
    }
}
