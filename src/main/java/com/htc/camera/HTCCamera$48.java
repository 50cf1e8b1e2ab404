/*
 * Runnable that reports a camera-thread block to the activity, passing the reason captured at
 * construction to onCameraThreadBlocked.
 */
package com.htc.camera;

class HTCCamera$48 implements Runnable {
    final /* synthetic */ CameraThreadBlockReason blockReason;
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$48(HTCCamera htcCamera, CameraThreadBlockReason cameraThreadBlockReason) {
        this.htcCamera = htcCamera;
        this.blockReason = cameraThreadBlockReason;
    }

    public void run() {
        this.htcCamera.onCameraThreadBlocked(this.blockReason);
    }
}
