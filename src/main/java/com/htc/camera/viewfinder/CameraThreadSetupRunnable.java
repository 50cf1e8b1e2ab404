/*
 * Runs once the camera thread is up and wires the viewfinder to it. Preview start and stop events,
 * postview images, and preview size and camera type changes each get a handler. Every handler
 * holds this runnable and reaches the viewfinder through it.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;

class CameraThreadSetupRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    CameraThreadSetupRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    {
        LOG.V(this.viewfinder.TAG, "onCameraThreadRunning() - Setup event handlers in camera thread");
        CameraThread cameraThread = this.viewfinder.getCameraThread();
        // One runnable instance is built here, and the start handler reuses it for every
        // preview-started event.
        PreviewStartedRunnable previewStartedRunnable = new PreviewStartedRunnable(this);
        cameraThread.previewStartedEvent.addHandler(new PreviewStartedHandler(this, previewStartedRunnable));
        cameraThread.previewStoppedEvent.addHandler(new PreviewStoppedHandler(this));
        cameraThread.addEventHandler(CameraThread.EVENT_POSTVIEW_RECEIVED, new PostviewReceivedHandler(this));
        cameraThread.previewSize.addChangedCallback(new PreviewSizeChangedListener(this));
        cameraThread.cameraType.addChangedCallback(new CameraTypeChangedListener(this));
    }
}
