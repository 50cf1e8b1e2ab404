package com.htc.camera;

/**
 * Runs prepareActionScreen later, for a capture handle fixed at construction.
 */
class HTCCamera$40 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;
    final /* synthetic */ CaptureHandle captureHandle;

    HTCCamera$40(HTCCamera htcCamera, CaptureHandle captureHandle) {
        this.htcCamera = htcCamera;
        this.captureHandle = captureHandle;
    }

    public void run() {
        this.htcCamera.prepareActionScreen(this.captureHandle);
    }
}
