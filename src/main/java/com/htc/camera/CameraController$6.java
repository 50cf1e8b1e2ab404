package com.htc.camera;

import android.hardware.Camera;

 /**
  * Postview callback that also turns the torch off after a still capture outside recording.
  */
 class CameraController$6
    implements Camera.PictureCallback
{
    final CameraController this$0;
    final com.htc.camera.CameraController.PictureCallback postview;

    CameraController$6(CameraController controller, com.htc.camera.CameraController.PictureCallback postview)
    {
        this$0 = controller;
        this.postview = postview;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        // The client receives the postview data before the flash state changes.
        postview.onPictureTaken(data, this$0);
        if("torch".equals(this$0.mFlashMode) && !this$0.mRecordingHint)
        {
            LOG.V("CameraController", "onPictureTaken() - Change flash mode from torch to off.");
            // Any pending torch runnable is cancelled, so it cannot switch the torch back on.
            if(this$0.mHandler != null)
                this$0.mHandler.removeCallbacks(this$0.mSetFlashRunnable);
            this$0.mIsFirstSetFlashRunPosted = false;
            this$0.mIsSetFlashRunPosted = false;
            // Flash is set to off only when both the camera and its cached parameters exist.
            if(this$0.mCamera != null && this$0.mCameraParameters != null)
            {
                this$0.mCameraParameters.setFlashMode("off");
                this$0.mCamera.setParameters(this$0.mCameraParameters);
            }
        }
    }
}
