package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;

/**
 * An implementation for G-sensor {@link Property}.
 * The accelerometer is started with the first callback and stopped when no callback is left.
 */
class GSensorProperty extends Property<float[]> {

    /**
     * Constructor for class GSensorProperty
     *
     * @param camera the instance of HTCCamera.
     * @param name the name of the property
     * @param usage the usages code of the property
     * @param component the component which owns the property
     * @param defaultValue the default value for the property
     */
    GSensorProperty(HTCCamera camera, String name, int usage, Object component, float[] defaultValue) {
        super(name, usage, component, defaultValue);
        this.camera = camera;
    }

    @Override
    public void addChangedCallback(PropertyChangedListener<? super float[]> listener) {
        super.addChangedCallback(listener);
        // The counter lives on the camera, so it is shared by every GSensorProperty instance.
        ++this.camera.mGSensorUsageCounter;
        // Only the change from 0 to 1 starts the accelerometer; later callbacks just add to the
        // count.
        if (1 == this.camera.mGSensorUsageCounter) {
            this.camera.startAccelerometer();
        }
    }

    @Override
    public boolean removeChangedCallback(PropertyChangedListener<? super float[]> listener) {
        // A listener that was not registered leaves the counter and the sensor untouched.
        if (!super.removeChangedCallback(listener)) {
            return false;
        }
        --this.camera.mGSensorUsageCounter;
        // The check is "<= 0" rather than "== 0", so an unbalanced count still stops the sensor.
        if (this.camera.mGSensorUsageCounter <= 0) {
            this.camera.stopAccelerometer();
        }
        return true;
    }

    private final HTCCamera camera;
}
