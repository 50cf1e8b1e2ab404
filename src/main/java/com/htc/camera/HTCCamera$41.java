package com.htc.camera;

/**
 * Defers linkToCameraThread as a Runnable.
 */
class HTCCamera$41 implements Runnable {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$41(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        this.this$0.linkToCameraThread();
    }
}
