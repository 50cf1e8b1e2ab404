package com.htc.camera;

import android.hardware.Camera;

/**
 * Picture callback that only resets a torch flash mode to off after a still capture outside
 * recording.
 */
class CameraController$7
    implements Camera.PictureCallback
{
    final CameraController this$0;

    CameraController$7(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        if("torch".equals(this$0.mFlashMode) && !this$0.mRecordingHint)
        {
            LOG.V("CameraController", "onPictureTaken() - Change flash mode from torch to off");
            // Any queued flash runnable is removed, and both posted flags are reset.
            if(this$0.mHandler != null)
                this$0.mHandler.removeCallbacks(this$0.mSetFlashRunnable);
            this$0.mIsFirstSetFlashRunPosted = false;
            this$0.mIsSetFlashRunPosted = false;
            if(this$0.mCamera != null && this$0.mCameraParameters != null)
            {
                this$0.mCameraParameters.setFlashMode("off");
                this$0.mCamera.setParameters(this$0.mCameraParameters);
            }
        }
    }
}
