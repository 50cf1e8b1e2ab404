/*
 * The float array from the change event is passed to the owner as is, with no copy and no null
 * check.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Forwards accelerometer value changes to the owning UI.
 */
class AutoFaceCaptureUI$5 implements PropertyChangedListener<float[]> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$5(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onPropertyChanged(Property<float[]> property, PropertyChangedEventArgs<float[]> args) {
        owner.onAccelerometerValuesChanged(args.newValue);
    }
    
}
