package com.htc.camera.zoe;

import android.hardware.Camera;

import com.htc.camera.CameraThread;

class ZoeController$29 implements Camera.ShutterCallback {
    final CameraThread val$cameraThread;
    final ZoeController this$0;

    ZoeController$29(ZoeController zoeController, CameraThread cameraThread) {
        this.this$0 = zoeController;
        this.val$cameraThread = cameraThread;
    }

    @Override
    public void onShutter() {
        // Reads m_CaptureHandle when the shutter fires, not when the callback was created.
        this.val$cameraThread.raiseShutterEvent(this.this$0.m_CaptureHandle);
    }
}
