package com.htc.camera;

import android.hardware.Camera;

 /**
  * Passes the shutter event on to the controller-level shutter callback.
  */
 class CameraController$8
    implements Camera.ShutterCallback
{
    final CameraController this$0;
    final com.htc.camera.CameraController.ShutterCallback shutter;

    CameraController$8(CameraController controller, com.htc.camera.CameraController.ShutterCallback shutter)
    {
        this$0 = controller;
        this.shutter = shutter;
    }

    @Override
    public void onShutter()
    {
        shutter.onShutter();
    }
}
