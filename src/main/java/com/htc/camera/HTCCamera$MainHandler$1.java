package com.htc.camera;

class HTCCamera$MainHandler$1 implements Runnable {
    final /* synthetic */ HTCCamera.MainHandler this$0;

    HTCCamera$MainHandler$1(HTCCamera.MainHandler this$0) {
        this.this$0 = this$0;
    }

    /**
     * The activity reference may already be null, so that case is logged instead of recreating.
     */
    public void run() {
        if (this.this$0.mCameraActivity != null) {
            this.this$0.mCameraActivity.recreate();
        } else {
            LOG.V("HTCCamera", "MSG_RECREATE_ACTIVITY - no camera activity");
        }
    }
}
