package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$28 implements Runnable {
    final CaptureHandle val$handle;
    final ZoeController this$0;

    ZoeController$28(ZoeController this$0, CaptureHandle captureHandle) {
        this.this$0 = this$0;
        this.val$handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.this$0.getCameraThread();
        // Failure with InvalidState is raised before endTakePicture, matching the other failure
        // runnables.
        cameraThread.captureFailedEvent.raise(this.this$0, new CaptureEventArgs(this.val$handle, CaptureFailedReason.InvalidState));
        cameraThread.endTakePicture(this.val$handle);
    }
}
