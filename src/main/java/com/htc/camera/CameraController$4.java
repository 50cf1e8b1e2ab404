package com.htc.camera;

import android.hardware.Camera;

 /**
  * Passes preview frames to the one-shot preview callback when one is set.
  */
 class CameraController$4
    implements Camera.PreviewCallback
{
    final CameraController this$0;

    CameraController$4(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onPreviewFrame(byte data[], Camera camera)
    {
        if(this$0.mOneShotPreviewCallback != null)
            this$0.mOneShotPreviewCallback.onPreviewFrame(data, this$0);
    }
}
