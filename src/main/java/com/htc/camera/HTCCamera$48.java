package com.htc.camera;

class HTCCamera$48 implements Runnable {
    final /* synthetic */ CameraThreadBlockReason val$blockReason;
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$48(HTCCamera this$0, CameraThreadBlockReason cameraThreadBlockReason) {
        this.this$0 = this$0;
        this.val$blockReason = cameraThreadBlockReason;
    }

    /**
     * Reports the block reason captured at construction time.
     */
    public void run() {
        this.this$0.onCameraThreadBlocked(this.val$blockReason);
    }
}
