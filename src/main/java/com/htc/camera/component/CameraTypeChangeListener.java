/*
 * Unlocks the capture bar's 3A state whenever the camera type property changes, without reading
 * which type was chosen. Unlike the camera mode listener, it neither resets the bar nor refreshes
 * styles.
 */
package com.htc.camera.component;

import com.htc.camera.CameraType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraTypeChangeListener implements PropertyChangedListener<CameraType>
{
    CameraTypeChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> e)
    {
        this.captureBar.unlock3A();
    }

    private final CaptureBar captureBar;
}
