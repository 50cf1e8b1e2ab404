/*
 * Handles JPEG data for a photo capture. It drops the data when no capture handle is set and
 * cancels the pending JPEG timeout. It then finishes the capture through handleCommonJpegCallback,
 * or reports a shutter timeout if no shutter callback was received.
 */
package com.htc.camera;

import com.htc.camera.debug.Profiler;

class CameraThread$8 implements CameraController.PictureCallback {
    final /* synthetic */ CameraThread cameraThread;

    CameraThread$8(CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPictureTaken(byte[] data, CameraController controller) {
        if (this.cameraThread.mCurrentPhotoCaptureHandle == null) {
            LOG.W("CameraThread", "onPictureTaken() - CaptureHandle is null, skip handle JPEG call-back.");
            return;
        }
        // Stopping the timer and nulling its handle keeps the JPEG timeout from firing for a
        // capture whose data has already arrived.
        if (this.cameraThread.mTimeoutController != null) {
            this.cameraThread.mTimeoutController.stopTimer(this.cameraThread.mJpegCallbackTimerHandle);
            this.cameraThread.mJpegCallbackTimerHandle = null;
        }
        if (this.cameraThread.mIsShutterCallbackReceived) {
            if (this.cameraThread.mTakePictureStartProfTimer != null) {
                this.cameraThread.mTakePictureEndProfTimer = Profiler.startTimer("CameraThread.takePicture_End");
                Profiler.checkInterval(this.cameraThread.mTakePictureStartProfTimer, this.cameraThread.mTakePictureEndProfTimer);
                this.cameraThread.mTakePictureStartProfTimer = null;
            }
            this.cameraThread.handleCommonJpegCallback(data, controller, false);
            return;
        }
        // Data that arrives before any shutter callback is not processed; the capture goes down
        // the timeout path named for the shutter.
        this.cameraThread.handleCommonCallbackTimeout("Shutter");
    }
}
