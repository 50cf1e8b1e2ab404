/*
 * Passes each postview image event straight to the viewfinder's onPostviewReceived, on whatever
 * thread raised the event.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.imaging.ImageEventArgs;

class PostviewReceivedHandler implements EventHandler<ImageEventArgs>
{
    final CameraThreadSetupRunnable outer;
    PostviewReceivedHandler(CameraThreadSetupRunnable outer)
    { this.outer = outer; }

    @Override
    public void onEventReceived(Object sender, EventKey<ImageEventArgs> key, ImageEventArgs e)
    { this.outer.viewfinder.onPostviewReceived(e); }
}
