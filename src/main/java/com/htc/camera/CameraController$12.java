package com.htc.camera;

import android.hardware.Camera;

/**
 * Passes camera errors on to the controller error callback when one is set.
 */
class CameraController$12
    implements Camera.ErrorCallback
{
    final CameraController this$0;

    CameraController$12(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onError(int error, Camera camera)
    {
        if(this$0.mErrorCallback != null)
            this$0.mErrorCallback.onError(error, this$0);
    }
}
