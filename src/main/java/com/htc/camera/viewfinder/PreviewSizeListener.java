/*
 * Updates the viewfinder bounds from the new preview size. The first value, which has no old
 * value, is applied at once. Later changes are wrapped in PreviewSizeUpdateRunnable and posted
 * through invokeAsync with a delay argument of 50.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class PreviewSizeListener implements PropertyChangedListener<Size>
{
    final GLViewFinder viewfinder;
    PreviewSizeListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Property<Size> property, PropertyChangedEventArgs<Size> e)
    {
        if (e.oldValue != null)
        { this.viewfinder.invokeAsync(new PreviewSizeUpdateRunnable(this, e), 50); }
        else
        { this.viewfinder.updateViewfinderBounds(e.newValue); }
    }
}
