/*
 * Forwards every change of a Boolean property to CaptureBar.updateButtonEnableStates, so the bar
 * recomputes which buttons are enabled each time the watched flag changes, whatever its new value.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ButtonEnableStatesListener implements PropertyChangedListener<Boolean>
{
    ButtonEnableStatesListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
    {
        this.captureBar.updateButtonEnableStates();
    }
    
    private final CaptureBar captureBar;
}
