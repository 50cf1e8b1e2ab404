/*
 * Postview picture callback that forwards the image and then, when torch is on outside recording,
 * cancels pending flash work and switches the flash off.
 */
package com.htc.camera;

import android.hardware.Camera;

 class CameraController$6
    implements Camera.PictureCallback
{
    final CameraController cameraController;
    final com.htc.camera.CameraController.PictureCallback postview;

    CameraController$6(CameraController controller, com.htc.camera.CameraController.PictureCallback postview)
    {
        cameraController = controller;
        this.postview = postview;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        // The listener runs before the flash change, so it still sees torch mode.
        postview.onPictureTaken(data, cameraController);
        // Torch is left on whenever mRecordingHint is set.
        if("torch".equals(cameraController.mFlashMode) && !cameraController.mRecordingHint)
        {
            LOG.V("CameraController", "onPictureTaken() - Change flash mode from torch to off.");
            if(cameraController.mHandler != null)
                cameraController.mHandler.removeCallbacks(cameraController.mSetFlashRunnable);
            // Resetting both flags together with removing the runnable leaves no flash re-apply
            // pending or marked as posted.
            cameraController.mIsFirstSetFlashRunPosted = false;
            cameraController.mIsSetFlashRunPosted = false;
            // Applied through setParameters directly. If the camera or the cached parameters are
            // null, only the flash change is skipped; the flags are still reset.
            if(cameraController.mCamera != null && cameraController.mCameraParameters != null)
            {
                cameraController.mCameraParameters.setFlashMode("off");
                cameraController.mCamera.setParameters(cameraController.mCameraParameters);
            }
        }
    }
}
