/*
 * Listens on one or more PhotoSizeMode property keys from a source and, on any change to them,
 * starts the viewfinder's ratio-change animation with true.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.PhotoSizeMode;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

class PhotoSizeChangedListener extends DynamicPropertyChangedListener<PhotoSizeMode>
{
    final GLViewFinder viewfinder;
    /**
     * The suppression covers the generic varargs of PropertyKey, which Java flags as unchecked
     * when it builds the array.
     */
    @SuppressWarnings("unchecked")
    PhotoSizeChangedListener(GLViewFinder viewfinder, PropertySource source, PropertyKey<PhotoSizeMode>... keys)
    {
        super(source, keys);
        this.viewfinder = viewfinder;
    }

    @Override
    protected void onPropertyChanged(PropertyKey<PhotoSizeMode> key, PropertyChangeEventArgs<PhotoSizeMode> e)
    { this.viewfinder.startRatioChangeAnimation(true); }
}
