/*
 * Adapts a platform JPEG picture callback to the controller's own PictureCallback, passing the
 * CameraController in place of the raw Camera.
 */
package com.htc.camera;

import android.hardware.Camera;

class CameraController$10
    implements Camera.PictureCallback
{
    final CameraController cameraController;
    final com.htc.camera.CameraController.PictureCallback jpeg;

    CameraController$10(CameraController controller, com.htc.camera.CameraController.PictureCallback jpeg)
    {
        cameraController = controller;
        this.jpeg = jpeg;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        // No null check, so a null jpeg throws on delivery.
        jpeg.onPictureTaken(data, cameraController);
    }
}
