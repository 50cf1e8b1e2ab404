/*
 * Ends a preview surface switch when the watched Boolean becomes true: it clears the switching
 * flag and posts the surface re-creation runnable.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class PreviewSurfaceSwitchListener implements PropertyChangedListener<Boolean>
{
    final GLViewFinder viewfinder;
    PreviewSurfaceSwitchListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
    {
        if (e.newValue)
        {
            this.viewfinder.m_IsSwitchingPreviewSurface = false;
            this.viewfinder.invokeAsync(this.viewfinder.m_RecreateSurfacesRunnable);
        }
        // Message 10035 is removed on every change, whether the new value is true or false.
        this.viewfinder.removeMessages(10035);
    }
}
