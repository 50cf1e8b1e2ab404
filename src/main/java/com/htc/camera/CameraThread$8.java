package com.htc.camera;

import com.htc.camera.debug.Profiler;

class CameraThread$8 implements CameraController.PictureCallback {
    final /* synthetic */ CameraThread this$0;

    CameraThread$8(CameraThread cameraThread) {
        this.this$0 = cameraThread;
    }

    @Override
    public void onPictureTaken(byte[] data, CameraController controller) {
        // With no active capture handle the JPEG is dropped before the timeout timer is touched.
        if (this.this$0.mCurrentPhotoCaptureHandle == null) {
            LOG.W("CameraThread", "onPictureTaken() - CaptureHandle is null, skip handle JPEG call-back.");
            return;
        }
        if (this.this$0.mTimeoutController != null) {
            // Stops the JPEG timeout first so it cannot fire while this callback is being handled.
            this.this$0.mTimeoutController.stopTimer(this.this$0.mJpegCallbackTimerHandle);
            this.this$0.mJpegCallbackTimerHandle = null;
        }
        // JPEG data is only handled when the shutter callback came first; otherwise the capture is
        // treated as a shutter timeout.
        if (this.this$0.mIsShutterCallbackReceived) {
            if (this.this$0.mTakePictureStartProfTimer != null) {
                this.this$0.mTakePictureEndProfTimer = Profiler.startTimer("CameraThread.takePicture_End");
                Profiler.checkInterval(this.this$0.mTakePictureStartProfTimer, this.this$0.mTakePictureEndProfTimer);
                this.this$0.mTakePictureStartProfTimer = null;
            }
            this.this$0.handleCommonJpegCallback(data, controller, false);
            return;
        }
        this.this$0.handleCommonCallbackTimeout("Shutter");
    }
}
