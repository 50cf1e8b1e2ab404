/*
 * Clears the preview-resource-ready property on each event, whatever the rendering mode.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.ui.IViewfinder;

class PreviewResourceUnavailableHandler implements EventHandler<EventArgs>
{
    final GLViewFinder viewfinder;
    PreviewResourceUnavailableHandler(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
    {
        // Shares the lock with the OpenGL branch of the available handler, so a set and a clear
        // from those two paths do not interleave.
        synchronized (this.viewfinder.m_PreviewResourcesLock)
        {
            LOG.W(this.viewfinder.TAG, "onEventReceived() - Activity is pausing, make preview resource unavailable");
            this.viewfinder.setReadOnlyProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, false);
        }
    }
}
