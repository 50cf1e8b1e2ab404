/*
 * Resets the camera screen-save timer while the device is near one of the axis orientations and
 * has not yet stayed still for long. Accelerometer changes feed a stillness counter and record the
 * current orientation. A self-reposting message 1 checks both and calls resetScreenSaveTimer when
 * they pass. The component initializes once the camera thread is running; activation posts the
 * message again, and deactivation or pausing removes any pending one, which stops the loop until
 * the next activation.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

public class ScreenSaveUI extends BaseUIComponent {
    /**
     * 1000 less than HTCCamera.SCREEN_DELAY_SIGHTSEEING; used as the recheck delay instead of
     * 119000 whenever isSuspendInSightSeeing is true.
     */
    static final int SCREEN_DELAY_RESETCHECK_DELAY_SIGHTSEEING = HTCCamera.SCREEN_DELAY_SIGHTSEEING - 1000;
    /**
     * Previous accelerometer reading, starting at all zeros, compared axis by axis with each new
     * reading.
     */
    private float[] m_AccelerometerValues = new float[3];
    /**
     * Number of consecutive readings in which no axis moved more than 0.5; set back to 0 by any
     * larger change.
     */
    private int m_HandShakeStableTime = 0;
    /**
     * Orientation read on each accelerometer change; -1 until the first reading arrives, and -1
     * blocks the timer reset.
     */
    private int m_CurrentOri = -1;

    
    
    public ScreenSaveUI(HTCCamera cameraActivity) {
        super("ScreenSaveUI", true, cameraActivity, 0);
        // Initialization waits until the camera thread running flag becomes true.
        legacyTriggers.add(new Trigger(
                getCameraActivity().isCameraThreadRunning, true) {
                @Override
                protected void onEnter() {
                    initialize();
                    }
                }
            );
        }

    
    
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        setupPropertyChangedCallbacks();
        // Starts the check loop; later runs of message 1 repost themselves.
        sendMessage(this, 1, (getCameraActivity().isSuspendInSightSeeing.getValue().booleanValue() ?
                SCREEN_DELAY_RESETCHECK_DELAY_SIGHTSEEING : 119000L), true);
        }

    
    
    private void setupPropertyChangedCallbacks() {
        HTCCamera cameraActivity = getCameraActivity();
        cameraActivity.accelerometerValues.addChangedCallback(new PropertyChangedListener<float[]>() {
            @Override
            public void onPropertyChanged(Property<float[]> property, PropertyChangedEventArgs<float[]> e) {
                onAccelerometerValuesChanged(e.newValue);
                }
            }
        );

        // [Activated] event
        cameraActivity.addEventHandler(HTCCamera.EVENT_ACTIVATED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                sendMessage(ScreenSaveUI.this, 1,
                        (getCameraActivity().isSuspendInSightSeeing.getValue().booleanValue() ?
                                SCREEN_DELAY_RESETCHECK_DELAY_SIGHTSEEING : 119000L), true);
                }
            }
        );

        // [Deactivated] event
        cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                // Drops the pending check so the loop stops while deactivated.
                removeMessages(1);
                }
            }
        );

        legacyTriggers.add(new Trigger(
                        getCameraActivity().isActivityPaused, true)
                    {
                        @Override
                        protected void onEnter()
                        { 
                            // Pausing also cancels the pending check.
                            removeMessages(1);
                        }
                    }
                );
        }

    

    /**
     * Example: previous {0.1, 9.8, 0.2}, new {0.3, 9.9, 0.2} gives differences 0.2, 0.1 and 0, so
     * the counter grows by one. A jump of 0.6 on any axis resets it to 0.
     */
    final void onAccelerometerValuesChanged(float[] newValue) {
        m_CurrentOri = getCameraActivity().deviceOrientation.getValue().intValue();
        boolean shaking = false;
        for (int i = 0; i < newValue.length; i++) {
            if (Math.abs(this.m_AccelerometerValues[i] - newValue[i]) > 0.5F) {
                shaking = true;
                break;
                }
            }
        if (shaking) {
            m_HandShakeStableTime = 0;
            }
        else {
            m_HandShakeStableTime++;
            }

        // Stores this reading so the next call compares against it.
        System.arraycopy(newValue, 0, this.m_AccelerometerValues, 0, 3);
        }

    

    @Override
    protected void deinitializeOverride() {
        super.deinitializeOverride();
        }

    
    
    @Override
    protected void handleMessage(Message msg) {
        HTCCamera cameraActivity = getCameraActivity();

        switch (msg.what) {
        case 1:
            {
                // keep the screen awake while the device is held near an axis and not yet stable
                if (-1 != m_CurrentOri && isUnder4DimenThreshold() &&
                        300.0F > m_HandShakeStableTime) {
                    // Example: orientation 85 (|85-90| = 5) with a counter of 12 resets the timer.
                    // Orientation 45, or a counter of 300 or more, skips it.
                    cameraActivity.resetScreenSaveTimer();
                    LOG.V(TAG, "resetScreenSaveTimer");
                    }
                // Reposts on every run, whether or not the timer was reset, so checking continues
                // until a deactivate or pause removes it.
                sendMessage(this, 1, 
                        (getCameraActivity().isSuspendInSightSeeing.getValue().booleanValue() ?
                                SCREEN_DELAY_RESETCHECK_DELAY_SIGHTSEEING : 119000L), true);
                } // end case
            break;
            
        default:
            super.handleMessage(msg);
            break;
            } // end switch
        }

    /**
     * True when the orientation is within 20 of 0, 90, 180, 270 or 359; 345 passes through 359
     * (difference 14), and 45 fails. The -1 test is needed because |-1 + 0| = 1 would otherwise
     * pass.
     */
    private boolean isUnder4DimenThreshold(){
        if((Math.abs(m_CurrentOri-359) < 20 ||
            Math.abs(m_CurrentOri+0)  < 20 ||
            Math.abs(m_CurrentOri-90) < 20 ||
            Math.abs(m_CurrentOri-180)< 20 ||
            Math.abs(m_CurrentOri-270)< 20) &&
                -1 != m_CurrentOri){
            return true;
        }
        return false;
    }
    
    }
