/*
 * Recomputes the default surface's preview bounds for a given preview size, records that size for
 * the GL thread, and empties the bounds of every attached surface.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.imaging.Size;

class PreviewBoundsRunnable implements Runnable
{
    final GLViewFinder viewfinder;
    /**
     * May be null, and a null size is stored as 0 by 0.
     */
    final Size actualPreviewSize;
    PreviewBoundsRunnable(GLViewFinder viewfinder, Size actualPreviewSize)
    {
        this.viewfinder = viewfinder;
        this.actualPreviewSize = actualPreviewSize;
    }

    @Override
    public void run()
    {
        // Writes into the default surface handle's previewBounds, using that handle's own surface
        // size and rotation.
        this.viewfinder.calculatePreviewBounds(true, this.actualPreviewSize, this.viewfinder.m_DefaultRenderingSurfaceHandle.surfaceSize, this.viewfinder.m_DefaultRenderingSurfaceHandle.rotation, this.viewfinder.m_DefaultRenderingSurfaceHandle.previewBounds);
        if (this.actualPreviewSize != null)
        {
            this.viewfinder.m_PreviewSizeInGLThread.width = this.actualPreviewSize.width;
            this.viewfinder.m_PreviewSizeInGLThread.height = this.actualPreviewSize.height;
        }
        else
        {
            this.viewfinder.m_PreviewSizeInGLThread.width = 0;
            this.viewfinder.m_PreviewSizeInGLThread.height = 0;
        }
        // Every attached surface handle has its bounds emptied, from the last to the first.
        for (int i = this.viewfinder.m_AttachedSurfaceHandles.size() - 1; i >= 0; --i)
        { this.viewfinder.m_AttachedSurfaceHandles.get(i).previewBounds.setEmpty(); }
    }
}
