/*
 * Clears the viewfinder flag that marks a capture-mode change in progress on the camera thread;
 * CaptureModeChangingRunnable sets it.
 */
package com.htc.camera.viewfinder;

class CaptureModeChangeEndRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    CaptureModeChangeEndRunnable(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void run()
    { this.viewfinder.m_IsChangingCaptureModeInCameraThread = false; }
}
