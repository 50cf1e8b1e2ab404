/*
 * Forwards continuous autofocus movement events to the controller's move listener.
 */
package com.htc.camera;

import android.hardware.Camera;

 class CameraController$2
    implements Camera.AutoFocusMoveCallback
{
    final CameraController cameraController;

    CameraController$2(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onAutoFocusMoving(boolean moving, Camera camera)
    {
        if(cameraController.mAutoFocusMoveCallback != null)
        {
            // Unlike the autofocus result path, the focus-distance flag is set here only when a
            // listener exists.
            cameraController.mNeedUpdateFocusDistance = true;
            cameraController.mAutoFocusMoveCallback.onAutoFocusMoving(moving, cameraController);
        }
    }
}
