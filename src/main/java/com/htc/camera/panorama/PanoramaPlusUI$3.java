package com.htc.camera.panorama;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.htc.camera.LOG;

    class PanoramaPlusUI$3
        implements SensorEventListener
    {

        final PanoramaPlusUI this$0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorevent)
        {
            // Samples arriving in any other UI state are dropped without updating the timestamp,
            // so the first accepted sample's interval may span the whole gap.
            switch(this$0.m_UIState)
            {
            case WaitingDeviceRotationReady:
            case Ready:
            case Capturing:
            {
                // x, y, z and the seconds elapsed since the previous sample
                float sample[] = {
                    sensorevent.values[0], sensorevent.values[1], sensorevent.values[2],
                    (float)((sensorevent.timestamp - this$0.m_AccTimestamp) * 1e-09)
                };
                // Stored after the interval is computed so the next sample measures from this one;
                // timestamps are nanoseconds, e.g. 20,000,000 ns apart gives 0.02 s.
                this$0.m_AccTimestamp = sensorevent.timestamp;
                // Only the Y axis is calibrated, with separate offsets for orientation 0 and 1;
                // other orientations pass it through unchanged.
                if(this$0.m_CurrentDeviceOrientation == 0)
                    sample[1] = (float)(sample[1] - this$0.m_CalibYAxisLandscape);
                else
                if(this$0.m_CurrentDeviceOrientation == 1)
                    sample[1] = (float)(sample[1] - this$0.m_CalibYAxisReverseLandscape);
                long now = System.nanoTime();
                // Limits the accelerometer dump to once every 3 seconds.
                if(now - this$0.m_LastTimeDumpAcc > 3000000000L)
                {
                    this$0.m_LastTimeDumpAcc = now;
                    LOG.V(this$0.TAG, "onSensorChanged() - Acc: {", Float.valueOf(sample[0]), ", ", Float.valueOf(sample[1]), ", ", Float.valueOf(sample[2]), ", ", Float.valueOf(sample[3]), "}");
                }
                // Type 1 matches Sensor.TYPE_ACCELEROMETER.
                this$0.onSensorValuesChanged(1, sample);
                break;
            }
            default:
                break;
            }
        }

        PanoramaPlusUI$3(PanoramaPlusUI panoramaplusui)
        {
            this$0 = panoramaplusui;
        }
    }
