package com.htc.camera.zoe;

import java.util.concurrent.Semaphore;

class ZoeController$25 implements Runnable {
    final ZoeController this$0;
    final Semaphore val$checkingSemaphore;

    ZoeController$25(ZoeController this$0, Semaphore semaphore) {
        this.this$0 = this$0;
        this.val$checkingSemaphore = semaphore;
    }

    @Override
    public void run() {
        // Releases the waiting thread before stopping, so the waiter is never held by
        // stopCapturing.
        this.val$checkingSemaphore.release();
        if (this.this$0.m_CaptureHandle != null) {
            this.this$0.stopCapturing();
        }
    }
}
