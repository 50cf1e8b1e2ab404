/*
 * Reacts to a camera mode change by unlocking 3A and resetting the capture bar, then refreshing
 * the default capture button style and the main indicator.
 */
package com.htc.camera.component;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraModeChangeListener implements PropertyChangedListener<CameraMode>
{
    CameraModeChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> e)
    {
        this.captureBar.unlock3A();
        this.captureBar.reset();
        this.captureBar.updateDefaultCaptureButtonStyle();
        this.captureBar.updateMainIndicator();
    }
    
    private final CaptureBar captureBar;
}
