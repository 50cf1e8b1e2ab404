package com.htc.camera;

class HTCCamera$PermissionAction$1 extends Thread {
    final /* synthetic */ HTCCamera.PermissionAction this$1;

    HTCCamera$PermissionAction$1(HTCCamera.PermissionAction this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // Runs off the UI thread; the outcome reaches the activity as message 10800 when nothing
        // is lost, else a new request or message 10801.
        this.this$1.mLostPermissions = this.this$1.checkPermissions();
        if (this.this$1.mLostPermissions == null) {
            MessageUtil.sendMessageObject(this.this$1.mActivity.mUIHandler, 10800, 0, 0, null);
        } else if (this.this$1.shouldShowRequestPermissionRationale(this.this$1.mLostPermissions)) {
            this.this$1.requestPermissionImp(this.this$1.mLostPermissions);
        } else {
            MessageUtil.sendMessageObject(this.this$1.mActivity.mUIHandler, 10801, 0, 0, null);
        }
    }
}
