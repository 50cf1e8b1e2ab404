/*
 * Relays a change of a Boolean support flag to CaptureBar.onCameraModeSupportStateChanged. The new
 * value is ignored, so the bar is only told that support changed and must work out the current
 * state itself.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraModeSupportStateListener implements PropertyChangedListener<Boolean>
{
    CameraModeSupportStateListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
    {
        this.captureBar.onCameraModeSupportStateChanged();
    }
    
    private final CaptureBar captureBar;
}
