package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class ZoeController$27 implements Runnable {
    final CaptureHandle val$handle;
    final ZoeController this$0;

    ZoeController$27(ZoeController this$0, CaptureHandle captureHandle) {
        this.this$0 = this$0;
        this.val$handle = captureHandle;
    }

    @Override
    public void run() {
        CameraThread cameraThread = this.this$0.getCameraThread();
        // Raises InvalidState for the handle before ending it; the ending call comes last so the
        // failure is reported first.
        cameraThread.captureFailedEvent.raise(this.this$0, new CaptureEventArgs(this.val$handle, CaptureFailedReason.InvalidState));
        cameraThread.endTakePicture(this.val$handle);
    }
}
