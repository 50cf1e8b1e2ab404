/*
 * Forwards a one-shot preview frame to the controller's listener together with the controller.
 * With no listener set, the frame is dropped.
 */
package com.htc.camera;

import android.hardware.Camera;

 class CameraController$4
    implements Camera.PreviewCallback
{
    final CameraController cameraController;

    CameraController$4(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onPreviewFrame(byte data[], Camera camera)
    {
        if(cameraController.mOneShotPreviewCallback != null)
            cameraController.mOneShotPreviewCallback.onPreviewFrame(data, cameraController);
    }
}
