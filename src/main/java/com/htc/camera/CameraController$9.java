package com.htc.camera;

import android.hardware.Camera;

 /**
  * Forwards raw picture data to the controller callback, passing the controller in place of the
  * camera.
  */
 class CameraController$9
    implements Camera.PictureCallback
{
    final CameraController this$0;
    final com.htc.camera.CameraController.PictureCallback raw;

    CameraController$9(CameraController controller, com.htc.camera.CameraController.PictureCallback raw)
    {
        this$0 = controller;
        this.raw = raw;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        raw.onPictureTaken(data, this$0);
    }
}
