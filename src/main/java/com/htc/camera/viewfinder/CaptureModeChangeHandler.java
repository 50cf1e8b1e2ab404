/*
 * Handles the start of a capture-mode change. It marks the change as in progress, shows a preview
 * cover unless a valid one is already held, and then queues the start runnable on the camera
 * thread.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.CloseableHandle;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;

class CaptureModeChangeHandler implements EventHandler<EventArgs>
{
    final GLViewFinder viewfinder;
    CaptureModeChangeHandler(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
    {
        this.viewfinder.m_IsChangingCaptureMode = true;
        // Repeated events reuse the cover still held instead of stacking a second one.
        if (!CloseableHandle.isValid(this.viewfinder.m_PreviewCoverForModeChangeHandle))
        { this.viewfinder.m_PreviewCoverForModeChangeHandle = this.viewfinder.showPreviewCover(0); }
        this.viewfinder.getCameraThread().invokeAsync(this.viewfinder.m_CaptureModeChangeStartRunnable);
    }
}
