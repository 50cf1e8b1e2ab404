/*
 * Picture callback with no listener that only runs the torch-to-off step, the same one the
 * postview callback runs after forwarding.
 */
package com.htc.camera;

import android.hardware.Camera;

class CameraController$7
    implements Camera.PictureCallback
{
    final CameraController cameraController;

    CameraController$7(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onPictureTaken(byte data[], Camera camera)
    {
        // The picture data is ignored; only the flash state matters here.
        if("torch".equals(cameraController.mFlashMode) && !cameraController.mRecordingHint)
        {
            LOG.V("CameraController", "onPictureTaken() - Change flash mode from torch to off");
            if(cameraController.mHandler != null)
                cameraController.mHandler.removeCallbacks(cameraController.mSetFlashRunnable);
            // Both flags are cleared so nothing counts as posted after the runnable is removed.
            cameraController.mIsFirstSetFlashRunPosted = false;
            cameraController.mIsSetFlashRunPosted = false;
            // If either the camera or the cached parameters are null, the flash stays as it is.
            if(cameraController.mCamera != null && cameraController.mCameraParameters != null)
            {
                cameraController.mCameraParameters.setFlashMode("off");
                cameraController.mCamera.setParameters(cameraController.mCameraParameters);
            }
        }
    }
}
