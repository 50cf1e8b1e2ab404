package com.htc.camera;

import android.hardware.Camera;

/**
 * Buffered preview callback that hands each frame to the controller callback.
 */
class CameraController$5
    implements Camera.PreviewCallback
{
    final CameraController this$0;

    CameraController$5(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onPreviewFrame(byte data[], Camera camera)
    {
        // The delivered buffer is no longer tracked as a pending callback buffer.
        this$0.mCallbackBuffers.remove(data);
        if(this$0.mPreviewCallback != null)
            this$0.mPreviewCallback.onPreviewFrame(data, this$0);
    }
}
