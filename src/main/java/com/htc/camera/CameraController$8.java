/*
 * Adapts the platform shutter event to the controller's ShutterCallback.
 */
package com.htc.camera;

import android.hardware.Camera;

 class CameraController$8
    implements Camera.ShutterCallback
{
    final CameraController cameraController;
    final com.htc.camera.CameraController.ShutterCallback shutter;

    CameraController$8(CameraController controller, com.htc.camera.CameraController.ShutterCallback shutter)
    {
        cameraController = controller;
        this.shutter = shutter;
    }

    @Override
    public void onShutter()
    {
        // No null check, so a null shutter throws here.
        shutter.onShutter();
    }
}
