/*
 * The deferred step of PreviewSizeListener; when run, it passes the new size from the captured
 * event args to updateViewfinderBounds.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.imaging.Size;
import com.htc.camera.property.PropertyChangedEventArgs;

class PreviewSizeUpdateRunnable implements Runnable
{
    final PreviewSizeListener outer;
    /**
     * This is a raw type, so newValue has to be cast to Size where it is used.
     */
    final PropertyChangedEventArgs eventArgs;
    PreviewSizeUpdateRunnable(PreviewSizeListener outer, PropertyChangedEventArgs propertyChangedEventArgs)
    {
        this.outer = outer;
        this.eventArgs = propertyChangedEventArgs;
    }

    @Override
    public void run()
    { this.outer.viewfinder.updateViewfinderBounds((Size)this.eventArgs.newValue); }
}
