package com.htc.camera;

class HTCCamera$6 implements Runnable {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$6(HTCCamera hTCCamera) {
        this.this$0 = hTCCamera;
    }

    /**
     * Refreshes the recording time display when posted.
     */
    public void run() {
        this.this$0.updateRecordingTime();
    }
}
