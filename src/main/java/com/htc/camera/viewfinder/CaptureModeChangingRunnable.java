/*
 * Marks the capture-mode change as active on the camera thread and, if preview is not running
 * there, starts waiting for the first preview frame.
 */
package com.htc.camera.viewfinder;

class CaptureModeChangingRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    CaptureModeChangingRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    {
        this.viewfinder.m_IsChangingCaptureModeInCameraThread = true;
        if (!this.viewfinder.getCameraThread().isPreviewStarted.getValue())
        { this.viewfinder.startWaitingForFirstPreviewFrame(); }
    }
}
