/*
 * Runnable that reports an InvalidState capture failure for the handle given at construction and
 * then ends that take-picture operation on the camera thread.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$28 implements Runnable {
    final CaptureHandle handle;
    final ZoeController zoeController;

    ZoeController$28(ZoeController zoeController, CaptureHandle captureHandle) {
        this.zoeController = zoeController;
        this.handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.zoeController.getCameraThread();
        cameraThread.captureFailedEvent.raise(this.zoeController, new CaptureEventArgs(this.handle, CaptureFailedReason.InvalidState));
        // The order is failure event first, then endTakePicture, so listeners see the failure
        // before the capture closes.
        cameraThread.endTakePicture(this.handle);
    }
}
