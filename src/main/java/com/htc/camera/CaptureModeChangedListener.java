/*
 * Calls unlock2A on the camera whenever the capture mode property changes. Neither the old nor the
 * new mode is read, so any change, to any mode, triggers it.
 */
package com.htc.camera;

import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureModeChangedListener implements PropertyChangedListener<CaptureMode> {

    CaptureModeChangedListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPropertyChanged(Property<CaptureMode> source, PropertyChangedEventArgs<CaptureMode> args) {
        this.camera.unlock2A();
    }

    private final HTCCamera camera;
}
