/*
 * Passes each new UI rotation to the camera's onRotationChanged. The previous value and the
 * property source are ignored, so the camera receives only the rotation after the change.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

/**
 * Listening UI rotation changed
 */
class RotationChangedListener implements PropertyChangedListener<UIRotation> {

    RotationChangedListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPropertyChanged(Property<UIRotation> source, PropertyChangedEventArgs<UIRotation> args) {
        this.camera.onRotationChanged(args.newValue);
    }

    private final HTCCamera camera;
}
