package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$26 implements Runnable {
    final CaptureHandle val$handle;
    final ZoeController this$0;

    ZoeController$26(ZoeController this$0, CaptureHandle captureHandle) {
        this.this$0 = this$0;
        this.val$handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.this$0.getCameraThread();
        // Reports the capture as failed with InvalidState and then ends it, in that order, so
        // listeners see the failure for a still-open handle.
        cameraThread.captureFailedEvent.raise(this.this$0, new CaptureEventArgs(this.val$handle, CaptureFailedReason.InvalidState));
        cameraThread.endTakePicture(this.val$handle);
    }
}
