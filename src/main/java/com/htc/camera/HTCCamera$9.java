package com.htc.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class HTCCamera$9 implements SensorEventListener {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$9(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // Clones the array because the framework can reuse the same SensorEvent object on later
        // callbacks.
        this.this$0.accelerometerValues.setValue(this.this$0.mPropertyOwnerKey, event.values.clone());
    }
}
