/*
 * Restores the primary button's capture icon when a Boolean property changes. It does this only
 * while the photo capture button is not pressed, so a held press keeps its current icon.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureButtonIconListener implements PropertyChangedListener<Boolean>
{
    CaptureButtonIconListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
    {
        if(!this.captureBar.isPhotoCaptureButtonPressed.getValue())
        this.captureBar.resetCaptureButtonIcon(this.captureBar.m_PrimaryButton);
    }
    
    private final CaptureBar captureBar;
}
