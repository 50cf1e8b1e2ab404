/*
 * Recomputes preview geometry when a size property changes while split capture is active and a
 * viewfinder exists.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CloseableHandle;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitPhotoUI$19
        implements PropertyChangedListener<Size>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$19(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onPropertyChanged(Property<Size> sender, PropertyChangedEventArgs<Size> ev)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (this.splitPhotoUI.m_Viewfinder != null)) {
            CloseableHandle scope = null;
            // Rendering of the default surface is suspended only if a GL context exists; otherwise
            // scope stays null and is passed to close as is.
            if (this.splitPhotoUI.m_OpenGLContext != null)
                scope = this.splitPhotoUI.m_OpenGLContext.suspendRenderingDefaultSurface(0);
            try {
                this.splitPhotoUI.updatePreviewSourceRect(this.splitPhotoUI.getCameraType());
                this.splitPhotoUI.m_Viewfinder.invalidatePreviewBounds();
                this.splitPhotoUI.updateGripRectangleBounds();
                this.splitPhotoUI.updatePreviewMaskModelVertices();
                this.splitPhotoUI.updatePreviewVisibleBounds();
            } finally {
                CloseableHandle.close(scope);
            }
        }
    }
}
