/*
 * Passes camera errors, code unchanged, to the controller's current error listener. With no
 * listener set, the error is dropped.
 */
package com.htc.camera;

import android.hardware.Camera;

class CameraController$12
    implements Camera.ErrorCallback
{
    final CameraController cameraController;

    CameraController$12(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onError(int error, Camera camera)
    {
        if(cameraController.mErrorCallback != null)
            cameraController.mErrorCallback.onError(error, cameraController);
    }
}
