/*
 * Calls onCameraThreadPreviewStopped directly inside the event callback, unlike the started
 * handler, which posts its work through invokeAsync.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class PreviewStoppedHandler implements EventHandler<EventArgs>
{
    final CameraThreadSetupRunnable outer;
    PreviewStoppedHandler(CameraThreadSetupRunnable outer)
    { this.outer = outer; }

    @Override
    public void onEventReceived(Event<EventArgs> e, Object sender, EventArgs eventArgs)
    { this.outer.viewfinder.onCameraThreadPreviewStopped(); }
}
