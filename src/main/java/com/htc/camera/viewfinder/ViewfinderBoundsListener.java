/*
 * Recomputes the viewfinder bounds whenever the watched Integer property changes, passing null
 * instead of a preview size; the changed value itself is not read.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class ViewfinderBoundsListener implements PropertyChangedListener<Integer>
{
    final GLViewFinder viewfinder;
    ViewfinderBoundsListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> e)
    { this.viewfinder.updateViewfinderBounds(null); }
}
