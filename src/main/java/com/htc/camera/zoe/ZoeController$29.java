/*
 * Android camera shutter callback that raises the camera thread's shutter event for the
 * controller's current capture handle.
 */
package com.htc.camera.zoe;

import android.hardware.Camera;

import com.htc.camera.CameraThread;

class ZoeController$29 implements Camera.ShutterCallback {
    final CameraThread cameraThread;
    final ZoeController zoeController;

    ZoeController$29(ZoeController zoeController, CameraThread cameraThread) {
        this.zoeController = zoeController;
        this.cameraThread = cameraThread;
    }

    @Override
    public void onShutter() {
        // The handle is read when the callback runs, not when it was created.
        this.cameraThread.raiseShutterEvent(this.zoeController.m_CaptureHandle);
    }
}
