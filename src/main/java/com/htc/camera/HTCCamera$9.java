/*
 * Accelerometer listener that publishes each reading to the activity's accelerometerValues
 * property under mPropertyOwnerKey. Accuracy changes are ignored.
 */
package com.htc.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class HTCCamera$9 implements SensorEventListener {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$9(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // The values are cloned because the platform may reuse a SensorEvent and its array for
        // later readings.
        this.htcCamera.accelerometerValues.setValue(this.htcCamera.mPropertyOwnerKey, event.values.clone());
    }
}
