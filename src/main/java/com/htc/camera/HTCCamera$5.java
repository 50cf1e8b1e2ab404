/*
 * Unregisters the activity's accelerometer listener when run. It uses the same lookup as
 * registration, the first accelerometer in the full sensor list, so the listener is removed from
 * the sensor it was added to. Unlike registration, it does not check whether the activity is
 * paused.
 */
package com.htc.camera;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Iterator;

class HTCCamera$5 implements Runnable {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$5(HTCCamera hTCCamera) {
        this.htcCamera = hTCCamera;
    }

    public void run() {
        SensorManager manager = this.htcCamera.mSensorManager;
        if (manager != null) {
            Sensor gsensor = null;
            Iterator iterator = manager.getSensorList(-1).iterator();
            while (iterator.hasNext()) {
                Sensor sensor = (Sensor) iterator.next();
                // type 1: accelerometer
                if (sensor.getType() == 1) {
                    gsensor = sensor;
                    break;
                }
            }
            // Without an accelerometer, nothing is unregistered or logged.
            if (gsensor != null) {
                manager.unregisterListener(this.htcCamera.mGSensorListener, gsensor);
                LOG.V("HTCCamera", "unregisterSensor() - Sensor unregistered");
            }
        }
    }
}
