/*
 * Sensor listener, logged as Gyro, that works like the Acc listener except that no calibration is
 * applied. While the UI is WaitingDeviceRotationReady, Ready or Capturing, each event becomes an
 * x, y, z, delta-seconds sample. That sample is passed to onSensorValuesChanged with tag 4.
 */
package com.htc.camera.panorama;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.htc.camera.LOG;

    class PanoramaPlusUI$4
        implements SensorEventListener
    {

        final PanoramaPlusUI panoramaPlusUI;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorevent)
        {
            switch(panoramaPlusUI.m_UIState)
            {
            case WaitingDeviceRotationReady:
            case Ready:
            case Capturing:
            {
                // x, y, z and the seconds elapsed since the previous sample
                float sample[] = {
                    sensorevent.values[0], sensorevent.values[1], sensorevent.values[2],
                    (float)((sensorevent.timestamp - panoramaPlusUI.m_GyroTimestamp) * 1e-09)
                };
                // m_GyroTimestamp is kept apart from the Acc timestamp, so each sensor's delta is
                // measured against its own previous event.
                panoramaPlusUI.m_GyroTimestamp = sensorevent.timestamp;
                long now = System.nanoTime();
                // 3000000000 ns is 3 s, so the sample is logged at most once every 3 seconds while
                // every sample still reaches the UI.
                if(now - panoramaPlusUI.m_LastTimeDumpGyro > 3000000000L)
                {
                    panoramaPlusUI.m_LastTimeDumpGyro = now;
                    LOG.V(panoramaPlusUI.TAG, "onSensorChanged() - Gyro: {", Float.valueOf(sample[0]), ", ", Float.valueOf(sample[1]), ", ", Float.valueOf(sample[2]), ", ", Float.valueOf(sample[3]), "}");
                }
                panoramaPlusUI.onSensorValuesChanged(4, sample);
                break;
            }
            default:
                break;
            }
        }

        PanoramaPlusUI$4(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }
    }
