/*
 * Passes each received image event on to the camera thread's EVENT_POSTVIEW_RECEIVED listeners,
 * using the same args object and ignoring the original sender and key.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.imaging.ImageEventArgs;

class CameraThread$6 implements EventHandler<ImageEventArgs> {
    final /* synthetic */ CameraThread cameraThread;

    CameraThread$6(CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<ImageEventArgs> key, ImageEventArgs eventArgs) {
        this.cameraThread.raiseEvent(CameraThread.EVENT_POSTVIEW_RECEIVED, eventArgs);
    }
}
