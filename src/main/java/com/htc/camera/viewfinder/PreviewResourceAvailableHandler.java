/*
 * Marks preview resources ready when they are already usable for the current rendering mode. In
 * OpenGL mode that means GL rendering is enabled and a UI-thread preview texture exists; in
 * DirectOutput mode it means an available surface. Other modes, or a property that is already
 * true, leave it untouched.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.ui.IViewfinder;

class PreviewResourceAvailableHandler implements EventHandler<EventArgs>
{
    final GLViewFinder viewfinder;
    PreviewResourceAvailableHandler(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
    {
        switch (this.viewfinder.m_PreviewRenderingMode)
        {
            case OpenGL:
                // All three conditions must hold and the property must still be false, so the
                // write happens only while the property reads false.
                if (this.viewfinder.m_IsGLRenderingEnabled && (this.viewfinder.m_PreviewTextureInUIThread != null) && !this.viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY))
                {
                    LOG.W(this.viewfinder.TAG, "onEventReceived() - GL rendering is still enabled, make preview resource available");
                    // The write is made under the preview resources lock, the same lock the
                    // unavailable handler holds when it clears the property.
                    synchronized (this.viewfinder.m_PreviewResourcesLock)
                    { this.viewfinder.setReadOnlyProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, true); }
                }
                break;
            case DirectOutput:
                if (this.viewfinder.m_IsDirectOutputSurfaceAvailable && !this.viewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY))
                {
                    LOG.W(this.viewfinder.TAG, "onEventReceived() - Surface created before resuming activity, make preview resource available");
                    // Unlike the OpenGL case, this write is not made under the preview resources
                    // lock.
                    this.viewfinder.setReadOnlyProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, true);
                }
                break;
            default: break;
        }
    }
}
