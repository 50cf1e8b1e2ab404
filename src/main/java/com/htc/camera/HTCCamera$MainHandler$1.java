/*
 * Runnable that recreates the camera activity held by the main handler. If the handler no longer
 * holds an activity, it only logs.
 */
package com.htc.camera;

class HTCCamera$MainHandler$1 implements Runnable {
    final /* synthetic */ HTCCamera.MainHandler mainHandler;

    HTCCamera$MainHandler$1(HTCCamera.MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void run() {
        if (this.mainHandler.mCameraActivity != null) {
            this.mainHandler.mCameraActivity.recreate();
        } else {
            LOG.V("HTCCamera", "MSG_RECREATE_ACTIVITY - no camera activity");
        }
    }
}
