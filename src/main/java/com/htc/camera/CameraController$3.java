/*
 * Timer callback that reports the camera thread as blocked in the camera driver once the watched
 * timer expires.
 */
package com.htc.camera;

import com.htc.camera.debug.TimerControllerBase;

class CameraController$3
    implements TimerControllerBase.TimerCallback
{
    final CameraController cameraController;

    CameraController$3(CameraController controller)
    {
        cameraController = controller;
    }

    /**
     * userData must be an HTCCamera or the cast throws ClassCastException. The handle, name and
     * times are ignored.
     */
    @Override
    public void onTimeout(Handle handle, String name, long timeout, long elapsed, Object userData)
    {
        ((HTCCamera)userData).notifyCameraThreadBlocked(CameraThreadBlockReason.BlockedInCameraDriver);
    }
}
