/*
 * Runnable that raises captureFailedEvent for its stored handle with reason InvalidState, using
 * the controller as sender. It then calls endTakePicture for that same handle.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$27 implements Runnable {
    final CaptureHandle handle;
    final ZoeController zoeController;

    ZoeController$27(ZoeController zoeController, CaptureHandle captureHandle) {
        this.zoeController = zoeController;
        this.handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.zoeController.getCameraThread();
        cameraThread.captureFailedEvent.raise(this.zoeController, new CaptureEventArgs(this.handle, CaptureFailedReason.InvalidState));
        // Ending the capture after raising the event keeps failure listeners ahead of cleanup.
        cameraThread.endTakePicture(this.handle);
    }
}
