package com.htc.camera;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.IBatteryTemperatureManager;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.debug.Debugger;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.zoe.IZoeController;

/**
 * UI Controller Class which handles camera GUI.
 */
public abstract class HTCCamera extends Activity implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {

    private static final double SCREEN_DIAGONAL_LENGTH = Math.sqrt(DisplayDevice.SCREEN_WIDTH
            * DisplayDevice.SCREEN_WIDTH + DisplayDevice.SCREEN_HEIGHT
            * DisplayDevice.SCREEN_HEIGHT);

    /**
     * True : doing first photo focus by SHUTTER key press . False : others
     */
    public static boolean bFocusFromPress = false;

    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<>(
            "CameraPreviewState", CameraPreviewState.class, HTCCamera.class,
            CameraPreviewState.STOPPED);

    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<>(
            "IsCameraThreadRunning", Boolean.class, HTCCamera.class, false);

    /**
     * Specific camera settings associated with the current camera type and
     * mode.
     *
     * @see CameraSettings
     */
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<>(
            "Settings", CameraSettings.class, HTCCamera.class,
            2, null);

    /**
     * Camera Thread.
     */
    CameraThread mCameraThread = null;

    private IAutoFocusController mAutoFocusController;

    public final Property<AutoFocusMode> focusMode;

    public final Property<CameraMode> cameraMode;

    public final Property<CameraType> cameraType;

    private boolean mIdle = false;

    public int mFocusingState;
    private Handle mCurrentFocusHandle;
    private IZoeController mZoeController;
    private IBatteryTemperatureManager mBatteryTempManager;
    CaptureUIBlockManager mCaptureUIBlockManager;
    private Handle mAutoFocusingBlockHandle;
    public final Property<Boolean> isAutoFocusing;
    public final Property<Boolean> isCaptureUIBlocked;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<Boolean> hasPopupBubble;
    public final Property<Boolean> hasDialog;
    private boolean m_NeedTapCapture = false;

    private IEffectControlUI mEffectControlUI;

    private IViewfinder mViewfinder;
    UIComponentManager mComponentManager;

    MainHandler mUIHandler;

    private boolean mIsSipExist;

    private boolean mEnableSensorFocus;

    private boolean mIsUIReady;

    private boolean mIsTouchScreen;

    private boolean mCloseTouchEvent;

    boolean m_CancelFocusFromTouch = false;

    private float mInitSpan;
    private int mBaseZoom;
    private boolean mIsPinchZoomed;
    private long mLastTouchDownTime;

    // check tap to capture gesture

    private PointF m_TouchCaptureFingerDownPoint;


    private ScaleGestureDetector mScaleDetector;
    private int mTouchFocusDisabledCounter;
    private int mSensorFocusDisabledCounter;

    final Object mPropertyOwnerKey = new Object();

    /**
     * Focus needs a running camera thread and an idle, unobstructed UI with preview started and
     * ready to take a picture. Zoe recording mode drops the capture-block, picture-ready and
     * preview-started conditions.
     */
    public boolean canTriggerFocus() {
        if (mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
            return false;
        }

        // while recording, focus is allowed even if capture UI is blocked or preview is not started
        boolean isRecording = mZoeController != null && mZoeController.isRecordingMode.getValue();

        return (!isCaptureUIBlocked.getValue() || isRecording)
                && (mCameraThread.takingPictureState.isValueEquals(TakingPictureState.Ready) || isRecording)
                && !isSelfTimerStarted.getValue()
                && !mIdle
                && !isActionScreenOpen()
                && !hasPopupBubble.getValue()
                && !hasDialog.getValue()
                && !mIsSipExist
                && mIsUIReady
                && (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED || isRecording);
    }

    /**
     * Sensor focus also needs auto focus enabled in settings, sensor focus enabled, a zero disable
     * counter and no recent screen touch.
     */
    public boolean canSensorFocus() {
        if (mCameraThread == null)
            return false;

        if (mSensorFocusDisabledCounter > 0) {
            return false;
        }

        if (!getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED)) {
            return false;
        }

        if (!canTriggerFocus())
            return false;

        return mEnableSensorFocus && !mIsTouchScreen;
    }

    public boolean canFaceFocus() {
        return canSensorFocus() && !focusMode.isValueEquals(AutoFocusMode.Touch);
    }

    public int getFocusingState() {
        return mFocusingState;
    }

    /**
     * Touch entry point for the preview. An ACTION_DOWN while a focus is running (state 1) cancels
     * that focus first when the device allows it, so the tap can go on to capture. Returns true
     * without reaching the default handler whenever the UI is blocked, the SIP is shown or the
     * action screen is open.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        // Receive all events when autofocus is running.
        // If action down during autofocus, cancel autofocus to take photo.
        if (DisplayDevice.canCancelFocus() && mFocusingState == 1 &&
                event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set only for the length of cancelAutoFocus() so that code reached from the cancel
            // can tell it came from a touch. Cleared right after.
            m_CancelFocusFromTouch = true;
            cancelAutoFocus();
            m_CancelFocusFromTouch = false;
            LOG.W("HTCCamera", "handleTouchEvent() - UnBlock Capture UI, touch down and cancel focus");
        }

        // touch during recording is allow
        if (isCaptureUIBlocked.getValue() && !m_NeedTapCapture
                && mZoeController != null && !mZoeController.isRecordingMode.getValue()) {
            // While the capture UI is blocked, pending long-press (10108) and touch-focus (10300)
            // messages are dropped on every action except MOVE. A queued focus must not fire after
            // the block lifts. A pending tap capture or Zoe recording lets the touch pass through
            // this check.
            LOG.W("HTCCamera", "handleTouchEvent() - UI Block !!!");
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                HandlerUtils.removeMessage(mUIHandler, 10108);
                HandlerUtils.removeMessage(mUIHandler, 10300); // MSG_TOUCH_FOCUS
            }
            return true;
        }

        if (mIsSipExist == true) {
            LOG.I("HTCCamera", "handleTouchEvent() - SIP is shown, UI Block !!!");
            return true;
        }

        if (isActionScreenOpen()) {
            LOG.W("HTCCamera", "handleTouchEvent() - Action screen is opened");
            return true;
        }


        boolean ret = true;

        // Multi-touch goes to the pinch detector only when no self timer runs and the camera type
        // supports pinch. Any queued single-finger touch focus is removed first, so a pinch never
        // also focuses.
        if (event.getPointerCount() != 1 && !isSelfTimerStarted.getValue() &&
                ((cameraType.getValue().isMainCamera() || FeatureConfig.supportSameFeaturesForAllCameras()) && mScaleDetector != null)) {
            if (HandlerUtils.hasMessage(mUIHandler, 10300)) {
                LOG.V("HTCCamera", "handleTouchEvent() - Remove MSG_TOUCH_FOCUS");
                HandlerUtils.removeMessage(mUIHandler, 10300);
            }

            // A new pinch starts from zero span and zero base zoom. These are reset only while no
            // scale gesture is in progress, so an ongoing pinch keeps its baseline.
            if (!mScaleDetector.isInProgress()) {
                LOG.V("HTCCamera", "handleTouchEvent() - set mInitSpan to 0 ");
                mInitSpan = 0;
                mBaseZoom = 0;
            }
            mScaleDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // Taps inside the expanding menu bounds skip all touch-focus handling, including
                // tap capture and unlock2A().
                if (!isTouchRegionCanTriggerTouchFocus(event)) {
                    LOG.V("HTCCamera", "handleTouchEvent() - touch upon menubar, skip touch-focus");
                    break;
                }

                mCloseTouchEvent = false;

                mLastTouchDownTime = SystemClock.elapsedRealtime();
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN");

                // send MSG_TOUCH_FOCUS after 300ms
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN - send MSG_TOUCH_FOCUS");
                // Focus is delayed 300 ms so that ACTION_UP can fire it early, and a pinch can
                // remove it. Resending replaces any earlier pending focus message.
                if (!isActionScreenOpen())
                    HandlerUtils.resendMessageObjectDelayed(mUIHandler, 10300, 0, 0,
                            new Object[]{(int) event.getX(), (int) event.getY()}, 300);

                if (isTapCaptureEnabled()) {
                    // Tap capture is armed only while a focus is running, on a non-main camera, or
                    // while the touch focus posted just above is still queued. In practice the
                    // queued message is normally present at this point. A second DOWN while armed
                    // keeps the first down point.
                    if (isAutoFocusing() || !cameraType.getValue().isMainCamera() || HandlerUtils.hasMessage(mUIHandler, 10300)) {

                        if (m_NeedTapCapture) {
                            LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - m_NeedTapCapture is already set to true.");
                            break;
                        } else {
                            LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN - set m_NeedTapCapture to true.");
                            m_NeedTapCapture = true;
                            m_TouchCaptureFingerDownPoint = new PointF(event.getX(), event.getY());
                        }
                    } else {
                        LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - isAutoFocusing() is false.");
                        break;
                    }
                }
                // Reached on a normal touch-focus tap and when tap capture gets armed, but not
                // after an early break.
                unlock2A();
                break;
            }
            case MotionEvent.ACTION_UP:
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP");
                // mCloseTouchEvent is cleared only on a DOWN outside the menu. When it is set, UP
                // and MOVE are ignored.
                if (mCloseTouchEvent)
                    break;
                HandlerUtils.removeMessage(mUIHandler, 10108);
                // A release before the 300 ms delay runs the focus at once at the release point.
                // It is skipped while touch focus is disabled by a positive counter.
                if (HandlerUtils.hasMessage(mUIHandler, 10300)) {
                    LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - There is pending touch focus, trigger it now");
                    HandlerUtils.removeMessage(mUIHandler, 10300);
                    if (mTouchFocusDisabledCounter <= 0) {
                        takeFocus((int) event.getX(), (int) event.getY());
                    } else {
                        LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - Will not take focus due to Touch Focus is disabled.");
                    }
                }

                if (isTapCaptureEnabled()) {
                    // A pinch during the gesture cancels tap capture. A running self timer also
                    // makes a plain tap take the picture.
                    if (!mIsPinchZoomed) {
                        if (m_NeedTapCapture || isSelfTimerStarted.getValue()) {
                            LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - m_NeedTapCapture is true || isSelfTimerStarted, take picture.");
                            takePicture("Tap Capture");
                        }
                    } else {
                        LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - ,isPinchZoomed is " + mIsPinchZoomed);
                    }
                    LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - set m_NeedTapCapture to false.");
                    m_NeedTapCapture = false;
                    m_TouchCaptureFingerDownPoint = null;
                }

                mIsPinchZoomed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCloseTouchEvent)
                    break;
                if (m_NeedTapCapture) {
                    // tap capture is dropped once the finger moves 7% of the screen diagonal
                    m_NeedTapCapture = Util.distanceBetweenPoints(m_TouchCaptureFingerDownPoint, new PointF(event.getX(), event.getY())) / SCREEN_DIAGONAL_LENGTH < 0.07;
                }
                break;
        }
        // Every event that gets past the early returns also reaches Activity.onTouchEvent, and
        // that result is returned.
        ret = super.onTouchEvent(event);
        return ret;
    }

    private boolean isTapCaptureEnabled() {
        CameraSettings setting = this.getProperty(HTCCamera.PROPERTY_SETTINGS);
        // Each camera side has its own tap-capture setting, and tap capture works only in Photo
        // mode.
        return (setting.getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED) && cameraType.getValue().isMainCamera() ||
                setting.getProperty(CameraSettings.PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED) && cameraType.getValue().isFrontCamera()) &&
                cameraMode.isValueEquals(CameraMode.Photo);
    }

    private boolean isTouchRegionCanTriggerTouchFocus(MotionEvent event) {
        IExpandableMenuUI component = mComponentManager.getComponent(IExpandableMenuUI.class);
        boolean ret = true;
        if (component != null) {
            Rect boundary = component.getExpandableMenuBounds();
            // Strict comparisons in raw screen coordinates, so a touch exactly on the menu edge
            // still triggers focus.
            ret = !((event.getRawX() > boundary.left) &&
                    (event.getRawX() < boundary.right) &&
                    (event.getRawY() > boundary.top) &&
                    (event.getRawY() < boundary.bottom));
        }
        return ret;
    }

    public boolean canTriggerBurstshot() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDoBurstShot();
        } else {
            return true;
        }
    }

    public boolean canTrigger4K2KRecord() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDo4K2KVideo();
        } else {
            return true;
        }
    }

    public boolean canTriggerFullHDRecord() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDoFULLHDVideo();
        } else {
            return true;
        }
    }

    /**
     * Always drops pending touch-focus and long-press messages first, even when nothing is
     * focusing. Returns false only when a running focus cannot be cancelled, because the device
     * lacks support or the state is not 1. Returns true when idle or after cancelling.
     */
    public boolean cancelAutoFocus() {
        LOG.V("HTCCamera", "cancelAutoFocus() - start");

        HandlerUtils.removeMessage(mUIHandler, 10300);
        HandlerUtils.removeMessage(mUIHandler, 10108);

        if (mFocusingState == 0) {
            LOG.V("HTCCamera", "cancelAutoFocus() - No focusing");
        } else if (!DisplayDevice.canCancelFocus()) {
            // only cancel auto focus when this device supports
            LOG.W("HTCCamera",
                    "cancelAutoFocus() return - DisplayDevice.canCancelFocus() = false");
            return false;
        } else if (mFocusingState != 1) {
            LOG.W("HTCCamera",
                    "cancelAutoFocus() return - mFocusingState != FOCUSING_NO_ACTION");

            return false;
        } else {
            // The handle is read before being cleared so the controller receives the focus being
            // cancelled. Clearing the state, the isAutoFocusing property and the capture-UI block
            // together keeps them consistent.
            Handle currentFocusHandle = mCurrentFocusHandle;
            if (bFocusFromPress) {
                bFocusFromPress = false;
            }
            if (mAutoFocusController != null)
                mAutoFocusController.cancelAutoFocus(currentFocusHandle);
            mCurrentFocusHandle = null;

            mFocusingState = 0;
            isAutoFocusing.setValue(mPropertyOwnerKey, false);

            if (mCaptureUIBlockManager != null) {
                mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
                mAutoFocusingBlockHandle = null;
            }

            LOG.V("HTCCamera", "cancelAutoFocus() - end");
        }

        return true;
    }

    /**
     * Starts a sensor auto focus at the effect center, or at the preview
     * center if there is none.
     *
     * @return result of the auto focus request
     */
    public boolean handleSensorFocus() {
        PointF focusPosition = null;
        if (this.mEffectControlUI != null) {
            focusPosition = this.mEffectControlUI.effectCenter.getValue();
        }
        // Preview-relative coordinates, so (0.5, 0.5) is the preview center. The screen mapping
        // after the request is used only for logging.
        if (focusPosition == null) {
            focusPosition = new PointF(0.5f, 0.5f);
        }
        boolean result = autoFocus(AutoFocusMode.Sensor, focusPosition);

        Point viewfinderPoint = new Point();
        if (mViewfinder != null && mViewfinder.convertFromRelativePreviewPosition(focusPosition.x, focusPosition.y, viewfinderPoint, 0)) {
            LOG.V("HTCCamera", "handleSensorFocus(", viewfinderPoint.x, ",", viewfinderPoint.y, ") - end");
        } else {
            LOG.E("HTCCamera", "handleSensorFocus() - Fail to map to screen position");
        }

        return result;
    }

    /**
     * Each call undoes one disable. Focus resumes at the screen center only when the counter
     * reaches zero and resume is requested. In Portrait the width and height are swapped, e.g.
     * 1080x1920 gives (960, 540).
     */
    public final void enableTouchFocus(boolean resumeTouchFocus) {
        mTouchFocusDisabledCounter--;

        if(mTouchFocusDisabledCounter <= 0 && resumeTouchFocus) {
            int w, h;
            if (UIRotation.SCREEN_ROTATION == UIRotation.Portrait) {
                w = DisplayDevice.SCREEN_HEIGHT / 2;
                h = DisplayDevice.SCREEN_WIDTH / 2;
            } else {
                w = DisplayDevice.SCREEN_WIDTH / 2;
                h = DisplayDevice.SCREEN_HEIGHT / 2;
            }
            takeFocus(w, h);
        }
    }

    /**
     * Silently does nothing when canTriggerFocus() is false.
     */
    public final void takeFocus(int x, int y) {
        if (canTriggerFocus()) {
            handleTouchFocus(x, y);
        }
    }

    /**
     * A null point is logged and rejected. A single point is wrapped as a one-element array.
     */
    public final boolean autoFocus(AutoFocusMode aMode, PointF aTouchPoint) {
        if (aTouchPoint == null) {
            Debugger.printArgumentNullLog("focusPoint");
            return false;
        }

        return autoFocus(aMode, new PointF[]{aTouchPoint});
    }

    public final boolean autoFocus(AutoFocusMode aMode, PointF[] aTouchPoints) {
        return autoFocus(aMode, (Object) aTouchPoints);
    }

    /**
     * Point requests pass the same array as both focus and metering input.
     */
    private boolean autoFocus(AutoFocusMode aMode, Object aTouchPoints) {
        return autoFocus(aMode, aTouchPoints, aTouchPoints);
    }

    public final boolean autoFocus(AutoFocusMode aMode, RectF[] aAreas, RectF[]
            aMeterings) {
        return autoFocus(aMode, (Object) aAreas, (Object) aMeterings);
    }
}
