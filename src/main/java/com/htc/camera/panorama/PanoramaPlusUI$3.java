/*
 * Sensor listener, logged as Acc, that feeds samples to the Panorama+ UI only while the UI is
 * WaitingDeviceRotationReady, Ready or Capturing. Each event becomes a four-value sample, and its
 * timestamp is stored for the next delta. The Y value is then offset by a calibration chosen from
 * the current device orientation. The sample goes to onSensorValuesChanged with tag 1.
 */
package com.htc.camera.panorama;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.htc.camera.LOG;

    class PanoramaPlusUI$3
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
                    (float)((sensorevent.timestamp - panoramaPlusUI.m_AccTimestamp) * 1e-09)
                };
                // Events that arrive in other states do not update this timestamp, so the first
                // delta after re-entering one of the three states spans the whole gap.
                panoramaPlusUI.m_AccTimestamp = sensorevent.timestamp;
                // Orientation 0 subtracts the landscape calibration and 1 the reverse-landscape
                // one; any other orientation leaves Y unadjusted.
                if(panoramaPlusUI.m_CurrentDeviceOrientation == 0)
                    sample[1] = (float)(sample[1] - panoramaPlusUI.m_CalibYAxisLandscape);
                else
                if(panoramaPlusUI.m_CurrentDeviceOrientation == 1)
                    sample[1] = (float)(sample[1] - panoramaPlusUI.m_CalibYAxisReverseLandscape);
                long now = System.nanoTime();
                // 3000000000 ns is 3 s, so the sample is logged at most once every 3 seconds while
                // every sample is still passed on.
                if(now - panoramaPlusUI.m_LastTimeDumpAcc > 3000000000L)
                {
                    panoramaPlusUI.m_LastTimeDumpAcc = now;
                    LOG.V(panoramaPlusUI.TAG, "onSensorChanged() - Acc: {", Float.valueOf(sample[0]), ", ", Float.valueOf(sample[1]), ", ", Float.valueOf(sample[2]), ", ", Float.valueOf(sample[3]), "}");
                }
                panoramaPlusUI.onSensorValuesChanged(1, sample);
                break;
            }
            default:
                break;
            }
        }

        PanoramaPlusUI$3(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }
    }
