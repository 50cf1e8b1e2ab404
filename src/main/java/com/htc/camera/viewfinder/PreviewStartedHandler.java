/*
 * Handles the camera thread's preview-started event by posting the shared PreviewStartedRunnable
 * through the viewfinder's invokeAsync, instead of calling the viewfinder inside the event.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class PreviewStartedHandler implements EventHandler<EventArgs>
{
    final CameraThreadSetupRunnable outer;
    final Runnable previewStartedRunnable;
    PreviewStartedHandler(CameraThreadSetupRunnable outer, Runnable r)
    {
        this.outer = outer;
        this.previewStartedRunnable = r;
    }

    @Override
    public void onEventReceived(Event<EventArgs> e, Object sender, EventArgs eventArgs)
    { this.outer.viewfinder.invokeAsync(this.previewStartedRunnable); }
}
