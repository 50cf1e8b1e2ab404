package com.htc.camera;

/**
 * Runnable that applies a pending torch flash mode and then clears the posted flags.
 */
class CameraController$1 implements Runnable
{
    final CameraController this$0;

    CameraController$1(CameraController controller)
    {
        this$0 = controller;
    }

    @Override
    public void run()
    {
label0:
        {
            LOG.V("CameraController", (new StringBuilder()).append("SetFlashRunnable mFlashMode:").append(this$0.mFlashMode).toString());
            // Only the torch mode is applied here; every other mode skips straight to the flag
            // updates.
            if(!"torch".equals(this$0.mFlashMode))
                break label0;
            // Parameters are fetched lazily when none are cached yet.
            if(this$0.mCameraParameters == null)
                this$0.mCameraParameters = this$0.mCamera.getParameters();
            this$0.mCameraParameters.setFlashMode(this$0.mFlashMode);
            this$0.doSetCameraParameters();
        }
        // The flags are updated on both paths, so a new run can be posted afterwards.
        this$0.mIsFirstSetFlashRunPosted = true;
        this$0.mIsSetFlashRunPosted = false;
    }
}
