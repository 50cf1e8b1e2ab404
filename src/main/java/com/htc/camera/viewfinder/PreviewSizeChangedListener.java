/*
 * Sends message 10040 to the viewfinder when the camera thread's preview size changes aspect
 * ratio.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.AspectRatio;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class PreviewSizeChangedListener implements PropertyChangedListener<Size>
{
    final CameraThreadSetupRunnable outer;
    PreviewSizeChangedListener(CameraThreadSetupRunnable outer)
    { this.outer = outer; }

    @Override
    public void onPropertyChanged(Property<Size> property, PropertyChangedEventArgs<Size> e)
    {
        // The first size set, with a null old value, never sends the message.
        if (e.oldValue != null)
        {
            // A null new size compares as null against the old ratio, so it sends unless the old
            // ratio was also null. Going from 1920x1080 to 1280x720 sends only if getAspectRatio
            // returns different values for the two sizes.
            if (AspectRatio.getAspectRatio(e.oldValue.width, e.oldValue.height) != (e.newValue != null ? AspectRatio.getAspectRatio(e.newValue.width, e.newValue.height) : null))
            { this.outer.viewfinder.sendMessage(this.outer.viewfinder, 10040); }
        }
    }
}
