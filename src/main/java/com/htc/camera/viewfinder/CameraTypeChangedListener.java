/*
 * Reacts to a camera type change by posting the viewfinder's shared camera-type runnable through
 * invokeAsync, so the work runs later and not inside the property callback.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.CameraType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraTypeChangedListener implements PropertyChangedListener<CameraType>
{
    /**
     * The setup runnable that registered this listener; it is used only to reach its viewfinder.
     */
    final CameraThreadSetupRunnable outer;
    CameraTypeChangedListener(CameraThreadSetupRunnable outer)
    { this.outer = outer; }

    @Override
    public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e)
    { this.outer.viewfinder.invokeAsync(this.outer.viewfinder.m_OnCameraTypeChangedRunnable); }
}
