/*
 * Turns a platform autofocus result into a one-shot call on the controller's AutoFocusCallback.
 */
package com.htc.camera;

import android.hardware.Camera;

class CameraController$11
    implements Camera.AutoFocusCallback
{
    final CameraController cameraController;

    CameraController$11(CameraController controller)
    {
        cameraController = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        // Set on every result, even when no listener is waiting.
        cameraController.mNeedUpdateFocusDistance = true;
        if(cameraController.mAutoFocusCallback != null)
        {
            // Copying and clearing before the call makes the listener fire once per request, and a
            // new callback registered inside onAutoFocus is not erased.
            CameraController.AutoFocusCallback autofocuscallback = cameraController.mAutoFocusCallback;
            cameraController.mAutoFocusCallback = null;
            autofocuscallback.onAutoFocus(success, cameraController);
        }
    }
}
