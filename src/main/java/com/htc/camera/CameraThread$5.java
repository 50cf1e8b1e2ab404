/*
 * Reports take-picture timing from driver callbacks: when a picture-taken callback arrives while a
 * start timer is pending, it starts an end timer and logs the interval between them.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.debug.Profiler;

class CameraThread$5 implements EventHandler<DriverCallBackEventArgs> {
    final /* synthetic */ CameraThread cameraThread;

    CameraThread$5(CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onEventReceived(Object obj, EventKey<DriverCallBackEventArgs> eventKey, DriverCallBackEventArgs e) {
        if (e.mType.equals(DriverCallBackEventArgs.DriverCallBackType.onPictureTaken) && this.cameraThread.mTakePictureStartProfTimer != null) {
            this.cameraThread.mTakePictureEndProfTimer = Profiler.startTimer("CameraThread.takePicture_End");
            Profiler.checkInterval(this.cameraThread.mTakePictureStartProfTimer, this.cameraThread.mTakePictureEndProfTimer);
            // Nulling the start timer means the interval is reported once; the JPEG callback
            // checks the same field, so whichever runs first records it.
            this.cameraThread.mTakePictureStartProfTimer = null;
        }
    }
}
