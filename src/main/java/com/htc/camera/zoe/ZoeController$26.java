/*
 * Runnable that reports a failed capture for its stored handle with reason InvalidState. It raises
 * the camera thread's captureFailedEvent with the controller as sender, then ends the take-picture
 * operation for that handle.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$26 implements Runnable {
    final CaptureHandle handle;
    final ZoeController zoeController;

    ZoeController$26(ZoeController zoeController, CaptureHandle captureHandle) {
        this.zoeController = zoeController;
        this.handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.zoeController.getCameraThread();
        cameraThread.captureFailedEvent.raise(this.zoeController, new CaptureEventArgs(this.handle, CaptureFailedReason.InvalidState));
        // Listeners receive the failure before the capture is ended for the same handle.
        cameraThread.endTakePicture(this.handle);
    }
}
