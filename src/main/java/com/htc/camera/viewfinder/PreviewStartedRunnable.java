/*
 * Calls the viewfinder's onCameraThreadPreviewStarted; PreviewStartedHandler posts it for each
 * preview-started event.
 */
package com.htc.camera.viewfinder;

class PreviewStartedRunnable implements Runnable
{
    final CameraThreadSetupRunnable outer;
    PreviewStartedRunnable(CameraThreadSetupRunnable outer)
    { this.outer = outer; }

    @Override
    public void run()
    { this.outer.viewfinder.onCameraThreadPreviewStarted(); }
}
