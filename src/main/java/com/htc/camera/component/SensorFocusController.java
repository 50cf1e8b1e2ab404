/*
 * Turns accelerometer readings into sensor-triggered autofocus requests, and keeps them out of the
 * way of touch, face and video focus. Readings from the accelerometerValues callback pass through
 * onAccelerometerValuesChanged, which uses m_SensorState to decide whether
 * checkSensorValuesChanged must first see movement settle before checkSensorFocus runs.
 * checkSensorFocus and the other callbacks queue delayed messages, and handleMessage turns those
 * into startSensorFocus, which asks the camera activity to focus. Shared flags and m_LastFocusMode
 * gate every step: touch focus suspends sensor focus for a fixed time, and preview or pause events
 * re-arm it. The listeners only run after initializeOverride has registered them.
 */
package com.htc.camera.component;

import android.os.Message;
import android.view.MotionEvent;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.IObjectTracker;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.RecordingState;
import com.htc.camera.UIState;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.VignetteEffect;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

/**
 * This class is the controller of sensor focus.
 */
public final class SensorFocusController extends BaseUIComponent {

    /**
     * Starting state: the first reading goes straight to checkSensorFocus. AUTOFOCUSING only
     * records readings, and UNSTABLE_SENSOR is entered when an autofocus ends.
     */
    private static final int STATE_DETECT_MOVEMENT = 0;
    private static final int STATE_STABLE_SENSOR = 1;
    private static final int STATE_AUTOFOCUSING = 2;
    private static final int STATE_UNSTABLE_SENSOR = 3;
    /**
     * Milliseconds after a touch focus starts before MSG_ENABLE_SENSOR_FOCUS_AFTER_TOUCH lifts the
     * hold-off.
     */
    private static final long RESTART_SENSOR_FOCUS_AFTER_TOUCH = 3000;
    /**
     * One movement flag per axis. Readings longer than three entries would index past this array
     * in checkSensorValuesChanged.
     */
    private final boolean[] m_HasMovement = new boolean[3];
    int m_SensorState = STATE_DETECT_MOVEMENT;
    /**
     * Per-axis change that counts as movement. It resets to 0.5 on movement and becomes 0.8 when
     * the focus mode turns to Touch; each value is doubled with continuous AF (1.0 or 1.6).
     */
    float m_UnstableThreshold = 0.5F;
    /**
     * Reference reading, replaced only when an axis moves past the threshold. It is null until the
     * first reading and cleared when the accelerometer restarts without continuous AF.
     */
    float[] m_SensorValues = null;
    /**
     * Reading at which each axis last settled, or the baseline copied while focusing.
     */
    float[] m_StableSensorValues = null;

    /**
     * The most recent focus mode. Null means unknown and is treated like Touch, which allows
     * sensor focus.
     */
    AutoFocusMode m_LastFocusMode;
    /**
     * Set again on pause, camera opening, recording stop and trigger entry. Cleared by a
     * successful sensor focus or a finished Sensor-mode autofocus.
     */
    boolean m_NeedSensorFocusAfterPreview = true;
    /**
     * Lets movement start a focus under continuous AF. Cleared once MSG_RECORDING_AF has focused,
     * and on pause.
     */
    boolean m_NeedSensorFocusWhenGSensorMoving = false;
    /**
     * False during the hold-off after a touch focus. While false, checkSensorFocus reschedules
     * instead of focusing, and startSensorFocus does nothing.
     */
    boolean m_EnableSensorFocusAfterTouchFocus = true;

    private IEffectControlUI m_EffectControlUI;
    IObjectTracker m_ObjectTracker;
    /**
     * Zoom at ACTION_DOWN, compared with the zoom at ACTION_UP.
     */
    int m_TouchDownZoomValue = 0;

    // Message
    private static final int MSG_RECORDING_AF = 10001;
    /**
     * Handled in handleMessage: retry a sensor focus after a delay.
     */
    private static final int MSG_RESTART_SENSOR_FOCUS = 10002;
    /**
     * Queued 500 ms after the tracker loses its focused object.
     */
    private static final int MSG_NO_FACE_FOCUS = 10003;
    /**
     * Ends the touch-focus hold-off.
     */
    private static final int MSG_ENABLE_SENSOR_FOCUS_AFTER_TOUCH = 10004;

    SensorFocusController(HTCCamera camera) {
        super("Sensor-Focus Controller", true, camera, 0);
    }

    /**
     * Marks the sensor stable and stores the reading as the reference. If the camera can sensor
     * focus and no hold-off is active, it cancels any queued restart, may focus at once under
     * continuous AF, then queues MSG_RECORDING_AF for 190 ms later. Otherwise it cancels
     * MSG_RECORDING_AF and retries in 300 ms.
     */
    private void checkSensorFocus(float[] values) {
        m_SensorState = STATE_STABLE_SENSOR;
        updateSensorValues(values);

        HTCCamera camera = getCameraActivity();

        if (camera.canSensorFocus() && m_EnableSensorFocusAfterTouchFocus) {
            // sensor focus
            removeMessages(MSG_RESTART_SENSOR_FOCUS);

            // if continuous af, check last focus mode
            if (getCameraThread().isContinuousAFSupported.getValue()) {
                // An immediate focus needs both an unknown or Touch last mode and the movement
                // flag. MSG_RECORDING_AF is queued either way.
                if ((m_LastFocusMode == null || m_LastFocusMode == AutoFocusMode.Touch)
                        && m_NeedSensorFocusWhenGSensorMoving) {
                    LOG.V(TAG, "checkSensorFocus - trigger startSensorFocus");
                    startSensorFocus();
                }
            }

            // Without continuous AF, this queued message is what actually focuses. handleMessage
            // re-checks the conditions when it fires.
            sendMessage(this, MSG_RECORDING_AF, 0, 0, null, 190L, true);
        } else {
            removeMessages(MSG_RECORDING_AF);
            restartSensorFocus(300);
        }
    }

    /**
     * Returns true while any axis is flagged as moving. The first call only seeds the reference
     * and the next only seeds the stable values, and both return false. Example with threshold 0.5
     * and reference x=1.0: reading 1.7 differs by 0.7, so the reference becomes 1.7 and x is
     * flagged. A later 1.75 is within 0.1 of the reference, so x is cleared with stable x=1.75.
     */
    private boolean checkSensorValuesChanged(float[] values) {
        if (m_SensorValues == null) {
            updateSensorValues(values);
            return false;
        }

        if (m_StableSensorValues == null) {
            updateStableSensorValues(values);
            return false;
        }

        for (int i = 0; i < values.length; ++i) {
            // Settling is tested first. A difference between 0.1 and the threshold leaves the flag
            // as it was.
            if (Math.abs(m_SensorValues[i] - values[i]) < 0.1F && m_HasMovement[i]) {
                m_HasMovement[i] = false;
                m_StableSensorValues[i] = values[i];
            } else if (Math.abs(m_SensorValues[i] - values[i]) > m_UnstableThreshold) {
                m_SensorValues[i] = values[i];
                m_HasMovement[i] = true;
                // Resetting here means the higher Touch threshold lasts only until the first
                // detected movement.
                m_UnstableThreshold = 0.5F;
                if (getCameraThread().isContinuousAFSupported.getValue()) {
                    m_UnstableThreshold *= 2.0F;
                }
            }
        }

        // Stays true until every axis has settled again.
        if (m_HasMovement[0] || m_HasMovement[1] || m_HasMovement[2]) {
            return true;
        }

        return false;
    }

    /**
     * Only without continuous AF: movement after a focus drops a Touch focus mode through
     * resetFocusMode.
     */
    private void enterUnstableState() {
        if (!getCameraThread().isContinuousAFSupported.getValue()) {
            HTCCamera camera = getCameraActivity();
            if (camera.focusMode.isValueEquals(AutoFocusMode.Touch)) {
                camera.resetFocusMode();
            }
        }
    }

    @Override
    protected void deinitializeOverride() {
        m_EffectControlUI = null;

        super.deinitializeOverride();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        // Without continuous AF it always tries to focus. With continuous AF it focuses only for
        // an unknown or Touch last mode, a set movement flag, or Face mode with zero detected
        // faces. It then records the current mode and clears the movement flag, so a repeat needs
        // new movement.
        case MSG_RECORDING_AF:
            if (!getCameraThread().isContinuousAFSupported.getValue()) {
                startSensorFocus();
            } else {
                // check control af during recording
                if (m_LastFocusMode == null || m_LastFocusMode == AutoFocusMode.Touch || m_NeedSensorFocusWhenGSensorMoving == true
                        || (m_LastFocusMode == AutoFocusMode.Face && (m_ObjectTracker != null && m_ObjectTracker.numberOfDetectedFaces.getValue()
                                .intValue() == 0))) {
                    startSensorFocus();
                    m_LastFocusMode = getCameraActivity().focusMode.getValue();
                    m_NeedSensorFocusWhenGSensorMoving = false;
                }
            }
            break;

        // Continuous AF focuses directly. Otherwise the stored reading goes back through
        // checkSensorFocus.
        case MSG_RESTART_SENSOR_FOCUS:
            if (getCameraThread().isContinuousAFSupported.getValue()) {
                startSensorFocus();
            } else {
                restartSensorFocus();
            }
            break;

        case MSG_NO_FACE_FOCUS:
            // Acts only if the mode is still a face mode when the message fires.
            if (m_LastFocusMode == AutoFocusMode.Face || m_LastFocusMode == AutoFocusMode.Facetouch) {
                startSensorFocus();
            }
            break;

        case MSG_ENABLE_SENSOR_FOCUS_AFTER_TOUCH:
            LOG.V(TAG, "m_EnableSensorFocusAfterTouchFocus = true");
            m_EnableSensorFocusAfterTouchFocus = true;
            // Also cancels a queued restart, so lifting the hold-off does not refocus on its own.
            removeMessages(MSG_RESTART_SENSOR_FOCUS);
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }

    // ====================================================
    // Override methods
    // ====================================================
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        // Either lookup may return null. The tracker is null-checked wherever it is used.
        m_EffectControlUI = getUIComponent(IEffectControlUI.class);
        m_ObjectTracker = getUIComponent(IObjectTracker.class);

        final HTCCamera cameraActivity = getCameraActivity();

        // restart sensor focus if auto focus is canceled in sensor focus mode
        cameraActivity.autoFocusCanceledEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                // Only without continuous AF and in Sensor mode: retries 400 ms after the cancel.
                if (!getCameraThread().isContinuousAFSupported.getValue() && getCameraActivity().focusMode.isValueEquals(AutoFocusMode.Sensor)) {
                    restartSensorFocus(400);
                }
            }
        });

        // a finished sensor focus clears the pending focus after preview
        IAutoFocusController autoFocusController = getUIComponent(IAutoFocusController.class);
        if (autoFocusController != null) {
            autoFocusController.autoFocusFinishedEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
                @Override
                public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
                    // Only completions in Sensor mode clear the after-preview flag.
                    if (args.focusMode == AutoFocusMode.Sensor) {
                        if (m_NeedSensorFocusAfterPreview) {
                            m_NeedSensorFocusAfterPreview = false;
                        }
                    }
                }
            });
        }

        IEffectManager effectManager = getUIComponent(IEffectManager.class);
        if (effectManager != null) {
            effectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
                @Override
                public void onPropertyChanged(Property<EffectBase> sender, PropertyChangedEventArgs<EffectBase> args) {
                    // Switching to any of these three effects forgets the last mode, so the next
                    // MSG_RECORDING_AF under continuous AF is allowed to focus.
                    if (args.newValue instanceof DistortionEffect || args.newValue instanceof DepthOfFieldEffect
                            || args.newValue instanceof VignetteEffect) {
                        m_LastFocusMode = null;
                    }
                }
            });
        }

        // for zoom case, use touch down & touch up zoom value to check
        cameraActivity.touchPreviewEvent.addHandler(new EventHandler<MotionEventArgs>() {
            @Override
            public void onEventReceived(Event<MotionEventArgs> event, Object sender, MotionEventArgs args) {
                if (args.action == MotionEvent.ACTION_DOWN) {
                    m_TouchDownZoomValue = cameraActivity.zoomValue.getValue();
                } else if (args.action == MotionEvent.ACTION_UP) {
                    // A zoom change between finger down and up, outside Sensor mode, refocuses at
                    // once.
                    if (m_TouchDownZoomValue != cameraActivity.zoomValue.getValue() && !getCameraActivity().focusMode.checkValueEquality(AutoFocusMode.Sensor)) {
                        LOG.V(TAG, "restartSensorFocus after zoom change");
                        cameraActivity.handleSensorFocus();
                    }
                }
            }
        });

        cameraActivity.accelerometerValues.addChangedCallback(new PropertyChangedListener<float[]>() {
            @Override
            public void onPropertyChanged(Property<float[]> property, PropertyChangedEventArgs<float[]> args) {
                // Readings are ignored until the accelerometer is started. The clone gives the
                // controller its own array to store.
                if (!cameraActivity.isAccelerometerStarted.getValue()) {
                    LOG.V(TAG, "isAccelerometerStarted is false. Return.");
                    return;
                }
                onAccelerometerValuesChanged(args.newValue.clone());
            }
        });

        cameraActivity.focusMode.addChangedCallback(new PropertyChangedListener<AutoFocusMode>() {
            @Override
            public void onPropertyChanged(Property<AutoFocusMode> sender, PropertyChangedEventArgs<AutoFocusMode> args) {
                // Entering Touch cancels the queued movement focus and raises the threshold. Every
                // mode change is recorded in m_LastFocusMode.
                if (args.newValue == AutoFocusMode.Touch) {
                    removeMessages(MSG_RECORDING_AF);
                    m_UnstableThreshold = 0.8F;
                    if (getCameraThread().isContinuousAFSupported.getValue()) {
                        m_UnstableThreshold *= 2.0F;
                    }
                }
                m_LastFocusMode = args.newValue;
            }
        });

        // Entering this trigger on the camera-open property re-arms focus after preview.
        triggers.add(new com.htc.camera.data.Trigger<Boolean>(cameraActivity, HTCCamera.PROPERTY_IS_CAMERA_OPEN, false) {
            @Override
            protected void onEnter() {
                m_NeedSensorFocusAfterPreview = true;
            }
        });

        // When preview starts under continuous AF with focus pending, the last mode is forgotten
        // and a restart is queued for 400 ms. The hold-off is always lifted.
        legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
            @Override
            protected void onEnter() {
                if (getCameraThread().isContinuousAFSupported.getValue()) {
                    if (m_NeedSensorFocusAfterPreview) {
                        m_LastFocusMode = null;
                        restartSensorFocus(400);
                    } else {
                        LOG.V(TAG, "isPreviewStarted - m_NeedSensorFocusAfterPreview is false");
                    }
                }
                m_EnableSensorFocusAfterTouchFocus = true;
            }
        });

        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                // Pausing re-arms focus after preview. The restart and start methods do nothing
                // while the activity is paused.
                if (args.newValue == true) {
                    m_NeedSensorFocusAfterPreview = true;
                    m_NeedSensorFocusWhenGSensorMoving = false;
                }
            }
        });

        cameraActivity.isAccelerometerStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
                // Only without continuous AF. A start resets the state machine so the next reading
                // goes straight to checkSensorFocus; a stop cancels queued focus messages.
                if (!getCameraThread().isContinuousAFSupported.getValue()) {
                    if (args.newValue == true) {
                        m_SensorState = STATE_DETECT_MOVEMENT;
                        m_SensorValues = null;
                        m_StableSensorValues = null;
                    } else {
                        // send msg to queue for sensor focus callback, need to remove
                        removeMessages(MSG_RESTART_SENSOR_FOCUS);
                        removeMessages(MSG_RECORDING_AF);
                    }
                }
            }
        });

        cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
            @Override
            public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> args) {
                // Opening the action screen re-arms focus after preview.
                switch (args.newValue) {
                case Opening:
                    m_NeedSensorFocusAfterPreview = true;
                    break;
                }
            }
        });

        cameraActivity.isAutoFocusing.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                // Any start or end of autofocus cancels the queued movement focus. A queued
                // restart survives only when the last mode is Face and the tracker is null or sees
                // zero faces.
                removeMessages(MSG_RECORDING_AF);

                if (m_LastFocusMode != AutoFocusMode.Face || m_ObjectTracker != null && m_ObjectTracker.numberOfDetectedFaces.getValue().intValue() > 0) {
                    removeMessages(MSG_RESTART_SENSOR_FOCUS);
                }

                // After focusing ends, the UNSTABLE state makes the next movement run
                // checkSensorFocus and enterUnstableState.
                if (args.newValue) {
                    m_SensorState = STATE_AUTOFOCUSING;
                } else {
                    m_SensorState = STATE_UNSTABLE_SENSOR;
                }

                // hold off sensor focus for a while after a touch focus starts
                if (args.newValue && getCameraActivity().focusMode.checkValueEquality(AutoFocusMode.Touch)) {
                    // Removing the earlier enable message restarts the full 3000 ms window on each
                    // new touch focus.
                    removeMessages(MSG_RESTART_SENSOR_FOCUS);
                    removeMessages(MSG_ENABLE_SENSOR_FOCUS_AFTER_TOUCH);

                    m_EnableSensorFocusAfterTouchFocus = false;
                    LOG.V(TAG, "m_EnableSensorFocusAfterTouchFocus = false");
                    sendMessage(SensorFocusController.this, MSG_ENABLE_SENSOR_FOCUS_AFTER_TOUCH, RESTART_SENSOR_FOCUS_AFTER_TOUCH);
                }
            }
        });

        cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
                // Only applies when the lockFocusInVideo setting is on.
                if (args.newValue == RecordingState.Started && getSettings().lockFocusInVideo.getValue()) {
                    // in video mode, disable sensor focus and face focus
                    removeMessages(MSG_RECORDING_AF);
                    removeMessages(MSG_RESTART_SENSOR_FOCUS);
                    removeMessages(MSG_NO_FACE_FOCUS);
                }
                if (args.newValue == RecordingState.Stopping) {
                    // Stopping a recording re-arms focus after preview.
                    m_NeedSensorFocusAfterPreview = true;
                }
            }
        });

        if (m_ObjectTracker != null) {
            m_ObjectTracker.focusedObject.addChangedCallback(new PropertyChangedListener<ObjectTrackingInfo>() {
                @Override
                public void onPropertyChanged(Property<ObjectTrackingInfo> sender, PropertyChangedEventArgs<ObjectTrackingInfo> args) {
                    // A lost object in a face mode queues a retry. Finding any object cancels it.
                    if (args.newValue == null) {
                        if (m_LastFocusMode == AutoFocusMode.Face || m_LastFocusMode == AutoFocusMode.Facetouch) {
                            LOG.V(TAG, "No face, re-start sensor focus");
                            sendMessage(SensorFocusController.this, MSG_NO_FACE_FOCUS, 500L, true);
                        }
                    } else {
                        removeMessages(MSG_NO_FACE_FOCUS);
                    }
                }
            });
        } else {
            LOG.E(TAG, "initializeOverride() - No IObjectTracker interface");
        }
    }

    // ====================================================
    // Public/Protected methods
    // ====================================================
    public void onAccelerometerValuesChanged(float[] values) {
        // Routes each reading by state. STABLE and UNSTABLE first need checkSensorValuesChanged to
        // report movement.
        switch (m_SensorState) {
        case STATE_DETECT_MOVEMENT:
            checkSensorFocus(values);
            break;

        case STATE_STABLE_SENSOR:
            if (checkSensorValuesChanged(values)) {
                checkSensorFocus(values);
            }
            break;

        case STATE_AUTOFOCUSING:
            // While focusing, the reading becomes both the reference and the settled baseline, and
            // movement flags are cleared, so motion during autofocus is not counted afterwards.
            updateSensorValues(values);
            updateStableSensorValues(values);
            break;

        case STATE_UNSTABLE_SENSOR:
            // checkSensorFocus sets the STABLE state, so this branch runs once per autofocus
            // cycle.
            if (checkSensorValuesChanged(values)) {
                checkSensorFocus(values);
                enterUnstableState();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Delayed restart through the message queue, skipped while paused.
     */
    final void restartSensorFocus(long delay) {
        if (!getCameraActivity().isActivityPaused.getValue())
            sendMessage(this, MSG_RESTART_SENSOR_FOCUS, 0, 0, null, delay, true);
    }

    /**
     * Immediate restart: cancels any queued one and needs at least one stored reading.
     */
    public void restartSensorFocus() {
        removeMessages(MSG_RESTART_SENSOR_FOCUS);

        if (!getCameraActivity().isActivityPaused.getValue()) {
            if (m_SensorValues != null) {
                checkSensorFocus(m_SensorValues); // to decide do AF
                enterUnstableState();
            } else {
                LOG.W(TAG, "restartSensorFocus() - No sensor values");
            }
        }
    }

    /**
     * Does nothing while paused or during the touch hold-off. If the camera cannot sensor focus,
     * or handleSensorFocus returns false, it retries in 300 ms. A camera without autofocus counts
     * as success, which clears the after-preview flag and records Sensor mode.
     */
    private void startSensorFocus() {
        HTCCamera camera = getCameraActivity();
        if (!getCameraActivity().isActivityPaused.getValue() && m_EnableSensorFocusAfterTouchFocus) {
            if (!camera.canSensorFocus()) {
                LOG.V(TAG, "startSensorFocus() - Cannot trigger sensor focus");
                sendMessage(this, MSG_RESTART_SENSOR_FOCUS, 300);
                return;
            }

            if (!camera.hasAutoFocus.getValue() || camera.handleSensorFocus()) {
                m_NeedSensorFocusAfterPreview = false;
                m_LastFocusMode = AutoFocusMode.Sensor;
            } else {
                sendMessage(this, MSG_RESTART_SENSOR_FOCUS, 300);
            }
        }
    }

    // ====================================================
    // Private methods
    // ====================================================
    private void updateSensorValues(float[] values) {
        // The array is sized by the first reading. Later readings must be no longer than that.
        if (m_SensorValues == null) {
            m_SensorValues = new float[values.length];
        }
        for (int i = values.length - 1; i >= 0; --i) {
            m_SensorValues[i] = values[i];
        }
    }

    /**
     * Copies the reading and clears every movement flag, making it a new settled baseline.
     */
    private void updateStableSensorValues(float[] values) {
        if (m_StableSensorValues == null) {
            m_StableSensorValues = new float[values.length];
        }
        for (int i = values.length - 1; i >= 0; --i) {
            m_StableSensorValues[i] = values[i];
        }

        for (int i = m_HasMovement.length - 1; i >= 0; --i) {
            m_HasMovement[i] = false;
        }
    }
}
