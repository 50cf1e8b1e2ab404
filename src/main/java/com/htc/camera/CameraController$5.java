/*
 * Delivers buffered preview frames to the controller's preview listener.
 */
package com.htc.camera;

import android.hardware.Camera;

class CameraController$5
    implements Camera.PreviewCallback
{
    final CameraController cameraController;

    CameraController$5(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onPreviewFrame(byte data[], Camera camera)
    {
        // The delivered array leaves mCallbackBuffers before forwarding, even when no listener is
        // set.
        cameraController.mCallbackBuffers.remove(data);
        if(cameraController.mPreviewCallback != null)
            cameraController.mPreviewCallback.onPreviewFrame(data, cameraController);
    }
}
