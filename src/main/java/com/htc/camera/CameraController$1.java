/*
 * Reapplies torch flash mode to the camera through the owning CameraController's shared fields,
 * then updates that controller's posting flags.
 */
package com.htc.camera;

class CameraController$1 implements Runnable
{
    final CameraController cameraController;

    CameraController$1(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void run()
    {
label0:
        {
            LOG.V("CameraController", (new StringBuilder()).append("SetFlashRunnable mFlashMode:").append(cameraController.mFlashMode).toString());
            // Any mode other than "torch" skips straight to the flag updates and leaves the
            // parameters untouched.
            if(!"torch".equals(cameraController.mFlashMode))
                break label0;
            // Fetches parameters from the camera only when no cached copy exists yet.
            if(cameraController.mCameraParameters == null)
                cameraController.mCameraParameters = cameraController.mCamera.getParameters();
            cameraController.mCameraParameters.setFlashMode(cameraController.mFlashMode);
            cameraController.doSetCameraParameters();
        }
        // Both flags are updated on every run, torch or not.
        cameraController.mIsFirstSetFlashRunPosted = true;
        cameraController.mIsSetFlashRunPosted = false;
    }
}
