/*
 * Reacts to a camera mode change according to the current rendering state, then resets the
 * viewfinder's preview rendering mode in every case.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class PreviewModeChangedListener implements PropertyChangedListener<CameraMode>
{
    final GLViewFinder viewfinder;
    PreviewModeChangedListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e)
    {
        // While a surface switch is pending, only DirectOutput mode treats the change as the first
        // frame having arrived. Otherwise, only OpenGL mode outside a capture-mode change starts
        // waiting for the first frame.
        if (this.viewfinder.m_IsSwitchingPreviewSurface)
        {
            if (this.viewfinder.m_PreviewRenderingMode == GLViewFinder.PreviewRenderingMode.DirectOutput)
            { this.viewfinder.onFirstPreviewFrameReceived(); }
        }
        else if ((this.viewfinder.m_PreviewRenderingMode == GLViewFinder.PreviewRenderingMode.OpenGL) && !this.viewfinder.m_IsChangingCaptureMode)
        { this.viewfinder.startWaitingForFirstPreviewFrame(); }
        // This runs after either branch, so both branches read the rendering mode as it was before
        // the reset.
        this.viewfinder.resetPreviewRenderingMode();
    }
}
