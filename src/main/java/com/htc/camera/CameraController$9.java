/*
 * Adapts a platform raw picture callback to the controller's PictureCallback, passing the
 * CameraController in place of the raw Camera.
 */
package com.htc.camera;

import android.hardware.Camera;

 class CameraController$9
    implements Camera.PictureCallback
{
    final CameraController cameraController;
    final com.htc.camera.CameraController.PictureCallback raw;

    CameraController$9(CameraController controller, com.htc.camera.CameraController.PictureCallback raw)
    {
        cameraController = controller;
        this.raw = raw;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        // No null check, so a null raw callback throws on delivery.
        raw.onPictureTaken(data, cameraController);
    }
}
