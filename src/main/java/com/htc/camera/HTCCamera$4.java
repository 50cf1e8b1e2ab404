/*
 * Registers the activity's accelerometer listener when run, unless the activity is paused or has
 * no sensor manager. It takes the first accelerometer in the full sensor list and logs whether
 * registration worked.
 */
package com.htc.camera;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Iterator;

class HTCCamera$4 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$4(HTCCamera hTCCamera) {
        this.htcCamera = hTCCamera;
    }

    public void run() {
        if (!this.htcCamera.isActivityPaused.getValue().booleanValue() && this.htcCamera.mSensorManager != null) {
            SensorManager manager = this.htcCamera.mSensorManager;
            Sensor gsensor = null;
            // -1 asks for sensors of every type.
            Iterator iterator = manager.getSensorList(-1).iterator();
            while (iterator.hasNext()) {
                Sensor sensor = (Sensor) iterator.next();
                // type 1: accelerometer
                if (sensor.getType() == 1) {
                    gsensor = sensor;
                    break;
                }
            }
            // Without an accelerometer, registration is skipped and nothing is logged.
            if (gsensor == null) {
                return;
            }
            // Rate 2 is the platform's UI delay, and registerListener returns false when the
            // listener cannot be attached.
            if (manager.registerListener(this.htcCamera.mGSensorListener, gsensor, 2)) {
                LOG.V("HTCCamera", "registerSensor() - Sensor registered");
            } else {
                LOG.E("HTCCamera", "registerSensor() - Cannot register sensor");
            }
        }
    }
}
