package com.htc.camera;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IViewfinder;
import java.util.ArrayList;
import java.util.List;

public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {

    private static final String TAG = "HTCCamera";

    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<>("IsCameraThreadRunning", Boolean.class, HTCCamera.class, Boolean.valueOf(false));

    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_STARTED = new PropertyKey<>("IsCameraThreadStarted", Boolean.class, HTCCamera.class, Boolean.valueOf(false));

    public static final PropertyKey<Boolean> PROPERTY_IS_TOUCH_ON_SCREEN = new PropertyKey<>("IsTouchOnScreen", Boolean.class, HTCCamera.class, Boolean.valueOf(false));

    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<>("Settings", CameraSettings.class, HTCCamera.class, 2, null);

    public static final EventKey<EventArgs> EVENT_ACTIVATED = new EventKey<>("Activated", EventArgs.class, HTCCamera.class);

    public static final EventKey<FocusEventArgs> EVENT_AUTO_FOCUS_STARTING = new EventKey<>("AutoFocusStarting", FocusEventArgs.class, HTCCamera.class);

    public static final EventKey<EventArgs> EVENT_DEACTIVATED = new EventKey<>("Deactivated", EventArgs.class, HTCCamera.class);

    private boolean mCanGSensorEnabled;

    CameraThread mCameraThread = null;

    private boolean mIdle;

    public int mFocusingState;

    private boolean mIsLaunching = true;

    private boolean mIsTouchFaceFocus;

    private final Point mLastTouchFocusPoint;

    MainHandler mUIHandler;

    public final Event<MotionEventArgs> touchPreviewEvent;

    private boolean mIsTouchScreen;

    boolean mIsTouchingNavigationBarStub;

    private boolean mIsInitialCameraOpenEnabled = true;

    private IAutoFocusController mAutoFocusController;

    private Handle mAutoFocusingBlockHandle;

    private HandleList<FocusBoundsHandle> mFocusBoundsHandles;

    private Handle mCurrentFocusHandle;

    private IManualCaptureController mManualCaptureController;

    private IObjectTracker mObjectTracker;

    private SessionHandle mSessionHandle = new SessionHandle();

    private View mScreensave;

    private RotateRelativeLayout mScreensaveTextContainer;

    private TextView mScreensaveText;

    CaptureUIBlockManager mCaptureUIBlockManager;

    private boolean m_NeedTapCapture;

    public final Property<Boolean> hasAutoFocus;

    public final Property<CameraType> cameraType;

    final Object mPropertyOwnerKey = new Object();

    public final Property<Boolean> isAccelerometerStarted;

    private TaskQueueComponent mSharedBackgroundWorker;

    private final Runnable mStartAccelerometerRunnable = new StartAccelerometerRunnable(this);

    public final Property<CameraMode> cameraMode;

    public final Property<AutoFocusMode> focusMode;

    public final Property<RecordingState> recordingState;

    public final Property<TakingPictureState> takingPictureState;

    public final Property<UIRotation> rotation;

    @Deprecated
    public final Property<Boolean> isPreviewStarted;

    @Deprecated
    public final Property<Boolean> isPreviewStarting;

    public final Property<Boolean> isActivityPaused;

    public final Property<Boolean> isActivityPausing;

    public final Property<Boolean> isAutoFocusing;

    public final Property<Boolean> isQuickLaunchState;

    private IViewfinder mViewfinder;

    private final class FocusBoundsHandle extends CloseableHandle {

        public Rect bounds;

        /**
         * Closing a bounds handle drops its focus restriction.
         */
        @Override
        protected void onClose(int reason) {
            HTCCamera.this.restoreAvailableFocusBounds(this);
        }

        protected FocusBoundsHandle() {
            super(null);
        }
    }

    /**
     * Any non-zero focusing state counts as focusing, not only state 1.
     */
    public final boolean isAutoFocusing() {
        return this.mFocusingState != 0;
    }

    /**
     * Removing the handle lets the previous bounds handle, if there is one, limit focus again.
     * This is a no-op once the handle list is gone.
     */
    private void restoreAvailableFocusBounds(FocusBoundsHandle handle) {
        threadAccessCheck();
        if (this.mFocusBoundsHandles != null) {
            this.mFocusBoundsHandles.remove(handle);
        }
    }

    public final PointF screenPointToNormalizedPoint(int screenX, int screenY, boolean clamp) {
        PointF point = new PointF();
        // Returns null when the point misses the preview and clamp is false, or when there is no
        // viewfinder to convert it.
        return !screenPointToNormalizedPoint(screenX, screenY, clamp, point) ? null : point;
    }

    public final boolean screenPointToNormalizedPoint(int screenX, int screenY, boolean clamp, PointF point) {
        boolean bool = false;
        if (point != null) {
            Rect bounds = getPreviewSurfaceHitRect();
            int x = screenX;
            int y = screenY;
            // Off-preview points are either rejected or pulled onto the nearest edge of the hit
            // rect. X and Y are clamped independently, so a corner touch lands on the corner.
            if (!bounds.contains(x, y)) {
                if (!clamp) {
                    return bool;
                }
                if (x < bounds.left) {
                    x = bounds.left;
                } else if (x > bounds.right) {
                    x = bounds.right;
                }
                if (y < bounds.top) {
                    y = bounds.top;
                } else if (y > bounds.bottom) {
                    y = bounds.bottom;
                }
            }
            if (this.mViewfinder != null) {
                bool = this.mViewfinder.convertToRelativePreviewPosition(x, y, point, 0);
            }
        }
        return bool;
    }

    private boolean autoFocus(AutoFocusMode focusMode, Object focusPoints, Object meteringPoints) {
        if (!this.hasAutoFocus.getValue().booleanValue()) {
            LOG.W(TAG, ("autoFocus() - Ignore focus for no AF sensor"));
            return false;
        } else if (focusMode == null) {
            Debugger.printArgumentNullLog("focusMode");
            return false;
        } else if (focusPoints == null) {
            Debugger.printArgumentNullLog("focusPoints");
            return false;
        } else if (meteringPoints == null) {
            Debugger.printArgumentNullLog("meteringPoints");
            return false;
        } else if (this.mCameraThread == null) {
            LOG.E(TAG, ("autoFocus() - No camera thread"));
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue() || this.mIdle) {
            LOG.E(TAG, ("autoFocus() - Activity is paused or idle"));
            return false;
        } else if (this.mFocusingState != 0 && (!DisplayDevice.canCancelFocus() || !cancelAutoFocus())) {
            LOG.E(TAG, ("autoFocus() - Cannot cancel auto-focus"));
            return false;
        } else if (getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED).booleanValue() || focusMode != AutoFocusMode.Sensor) {
            if (!canTriggerFocus()) {
                LOG.W(TAG, "autoFocus() - Cannot trigger focus");
                return false;
            }
            LOG.V(TAG, ("autoFocus() - Focus mode = " + focusMode));
            PointF point;
            if (focusPoints instanceof PointF[]) {
                PointF[] points = (PointF[]) focusPoints;
                if (points.length == 1) {
                    point = points[0];
                    LOG.V(TAG, "autoFocus() - Focus point = (" + point.x + " , " + point.y + ")");
                } else if (LOG.DEBUG) {
                    StringBuffer str = new StringBuffer();
                    str.append("autoFocus() - Focus point = {");
                    for (int i = 0; i < points.length; i++) {
                        if (i != 0) {
                            str.append(',');
                        }
                        point = points[i];
                        str.append(" (" + point.x + " , " + point.y + ") ");
                    }
                    str.append("}");
                    LOG.V(TAG, str.toString());
                }
            }
            ArrayList<RectF> focusRects = new ArrayList<>();
            ArrayList<RectF> meterRects = new ArrayList<>();
            PointF point2;
            if (focusPoints instanceof PointF[]) {
                PointF[] points2 = (PointF[]) focusPoints;
                for (int i2 = 0; i2 < points2.length; i2++) {
                    point2 = points2[i2];
                    // Normalized area of 0.25 x 0.25 around the point; touch focus uses a narrower area
                    RectF rect = new RectF(point2.x - 0.125f, point2.y - 0.125f, point2.x + 0.125f, point2.y + 0.125f);
                    if (focusMode == AutoFocusMode.Touch) {
                        // Touch mode narrows only the horizontal extent. For point (0.5, 0.5), the
                        // default rect is (0.375, 0.375, 0.625, 0.625) and the touch rect is
                        // (0.425, 0.375, 0.575, 0.625).
                        rect.set(point2.x - 0.075f, point2.y - 0.125f, point2.x + 0.075f, point2.y + 0.125f);
                    }
                    focusRects.add(rect);
                }
            } else if (focusPoints instanceof RectF[]) {
                RectF[] rects = (RectF[]) focusPoints;
                for (int i3 = 0; i3 < rects.length; i3++) {
                    focusRects.add(rects[i3]);
                }
            }
            if (meteringPoints instanceof PointF[]) {
                PointF[] points3 = (PointF[]) meteringPoints;
                for (int i4 = 0; i4 < points3.length; i4++) {
                    point2 = points3[i4];
                    // Metering always uses the 0.25 x 0.25 area, even in touch mode.
                    meterRects.add(new RectF(point2.x - 0.125f, point2.y - 0.125f, point2.x + 0.125f, point2.y + 0.125f));
                }
            } else if (meteringPoints instanceof RectF[]) {
                RectF[] rects2 = (RectF[]) meteringPoints;
                for (int i5 = 0; i5 < rects2.length; i5++) {
                    meterRects.add(rects2[i5]);
                }
            }
            // Only the most recently added bounds handle limits focus. Its screen corners are
            // converted into the same relative space as the focus rects before comparing.
            if (!(this.mFocusBoundsHandles == null || this.mFocusBoundsHandles.isEmpty() || focusRects == null || focusRects.isEmpty() || this.mViewfinder == null)) {
                FocusBoundsHandle handle = this.mFocusBoundsHandles.getLast();
                PointF startPoint = new PointF();
                PointF endPoint = new PointF();
                this.mViewfinder.convertToRelativePreviewPosition(handle.bounds.left, handle.bounds.top, startPoint, 1);
                this.mViewfinder.convertToRelativePreviewPosition(handle.bounds.right, handle.bounds.bottom, endPoint, 1);
                for (int i6 = focusRects.size() - 1; i6 >= 0; i6--) {
                    RectF focusRect = focusRects.get(i6);
                    float focusX = focusRect.centerX();
                    float focusY = focusRect.centerY();
                    // Only each rect's centre is checked. If any one centre falls outside the
                    // bounds, the whole request is rejected and nothing is focused.
                    if (focusX < startPoint.x || focusX > endPoint.x || focusY < startPoint.y || focusY > endPoint.y) {
                        LOG.E(TAG, "autoFocus() - Out of available focus bounds : " + handle.bounds);
                        return false;
                    }
                }
            }
            FocusEventArgs e = new FocusEventArgs(focusMode, focusRects, meterRects, true);
            raiseEvent(EVENT_AUTO_FOCUS_STARTING, e);
            // A listener that handles the starting event takes over the request. This returns
            // before the capture UI is blocked, so there is nothing to undo.
            if (e.isHandled()) {
                return false;
            }
            LOG.V(TAG, "autoFocus() - Block capture UI");
            // The capture UI stays blocked for the whole focus cycle. The failure path below must
            // release this handle and reset the state, or capture would stay blocked.
            this.mAutoFocusingBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Auto focusing", 0);
            this.focusMode.setValue(this.mPropertyOwnerKey, focusMode);
            this.isAutoFocusing.setValue(this.mPropertyOwnerKey, Boolean.TRUE);
            // A non-zero state left over from a cancelled focus is kept. The state is only moved
            // to 1 when it was idle.
            if (this.mFocusingState == 0) {
                this.mFocusingState = 1;
            }
            if (this.mAutoFocusController != null) {
                this.mCurrentFocusHandle = this.mAutoFocusController.autoFocus(focusMode, focusRects, meterRects);
                if (this.mCurrentFocusHandle != null) {
                    LOG.V(TAG, "autoFocus() - Handle : '", ((Handle) this.mCurrentFocusHandle).name, "'");
                } else {
                    LOG.E(TAG, ("autoFocus() - No focus handle"));
                }
                // Returns true even when the controller gives back no handle. The capture UI block
                // and the focusing state then stay set.
                return true;
            } else {
                LOG.E(TAG, ("autoFocus() - No IAutoFocusController interface"));
                this.mCaptureUIBlockManager.unblockCaptureUI(this.mAutoFocusingBlockHandle);
                this.mAutoFocusingBlockHandle = null;
                this.mFocusingState = 0;
                this.isAutoFocusing.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
                return false;
            }
        } else {
            LOG.W(TAG, ("autoFocus() - Focus mode is sensor, but canAutoFocus is false"));
            return false;
        }
    }

    public boolean handleTouchFocus(int screenX, int screenY) {
        boolean z = false;
        LOG.V(TAG, "handleTouchFocus() - X: " + screenX + ", Y: " + screenY);
        if (!this.hasAutoFocus.getValue().booleanValue()) {
            LOG.W(TAG, "handleTouchFocus() - Ignore touch focus for no AF sensor");
            return false;
        } else if (this.mManualCaptureController != null && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue() && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_FOCUS).booleanValue() && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_EXPOSURE).booleanValue()) {
            LOG.W(TAG, "handleTouchFocus() - Ignore touch focus for manual focus and exposure");
            return false;
        } else {
            PointF normlizedPoint = screenPointToNormalizedPoint(screenX, screenY, false);
            if (normlizedPoint == null) {
                LOG.W(TAG, "handleTouchFocus() - touch point not in mSurfaceView");
                return false;
            }
            if (this.cameraType.getValue().isFrontCamera()) {
                // The front camera preview is mirrored, so x is flipped. A touch at x = 0.3
                // becomes 0.7.
                normlizedPoint = new PointF(1.0f - normlizedPoint.x, normlizedPoint.y);
            }
            // Face focus is only tried while recording is in the Ready state. Otherwise the touch
            // goes straight to area focus.
            if (this.mObjectTracker != null && this.recordingState.checkValueEquality(RecordingState.Ready)) {
                List<ObjectTrackingInfo> objects = this.mObjectTracker.detectedObjects.getValue();
                ObjectTrackingInfo face = null;
                // The list is scanned from the end, so the last matching face wins when faces
                // overlap.
                for (int i = objects.size() - 1; i >= 0; i--) {
                    ObjectTrackingInfo object = objects.get(i);
                    if (object != null && object.type == ObjectTrackingInfoType.Face && object.bounds.contains(normlizedPoint.x, normlizedPoint.y)) {
                        face = object;
                        break;
                    }
                }
                if (face != null) {
                    LOG.V(TAG, ("handleTouchFocus() - Touch on face, use face focus"));
                    if (this.mObjectTracker.focusOnObject(face)) {
                        this.mIsTouchFaceFocus = true;
                        return true;
                    }
                    // If face focus fails, the code falls through to ordinary touch focus on the
                    // same point.
                    LOG.E(TAG, "handleTouchFocus() - Fail to trigger face focus, do touch focus");
                }
            }
            this.mIsTouchFaceFocus = false;
            // The raw screen coordinates are stored here, not the normalized or mirrored ones.
            this.mLastTouchFocusPoint.set(screenX, screenY);
            if (autoFocus(AutoFocusMode.Touch, normlizedPoint)) {
                z = true;
            }
            return z;
        }
    }

    public void resetFocusMode() {
        this.focusMode.setValue(this.mPropertyOwnerKey, AutoFocusMode.Sensor);
    }

    public final void disableInitialCameraOpen() {
        // Only takes effect before the camera thread starts. After that, the request is ignored
        // with a warning.
        if (getProperty(PROPERTY_IS_CAMERA_THREAD_STARTED).booleanValue()) {
            LOG.W(TAG, ("disableInitialCameraOpen() - Camera thread is already started"));
            return;
        }
        LOG.W(TAG, ("disableInitialCameraOpen()"));
        this.mIsInitialCameraOpenEnabled = false;
    }

    public void activate() {
        LOG.W("HTCCamera", "activate!!!!");
        // Both activate and deactivate do nothing unless the camera thread exists and reports
        // running.
        if (this.mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
            LOG.E(TAG, ("activate - mCameraThread = null"));
            return;
        }
        if (this.mUIHandler == null) {
            LOG.E(TAG, ("activate - mUIHandler = null"));
        } else if (!this.mIdle) {
            LOG.E(TAG, ("activate in mIdle == false"));
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E(TAG, ("activate() - Activity is pausing"));
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E(TAG, ("activate() - Activity is paused"));
        } else {
            this.mIdle = false;
            if (this.mScreensave != null) {
                // Hides the screensaver overlay (GONE).
                this.mScreensave.setVisibility(8);
            }
            // Keeps the screen on (FLAG_KEEP_SCREEN_ON) while active. Deactivate clears the same
            // flag.
            getWindow().addFlags(128);
            LOG.W(TAG, "activate() - Block Capture UI - activate!!!!");
            this.mCameraThread.setFirstFrameCacheState(this.isQuickLaunchState.getValue().booleanValue());
            boolean previewStarted = false;
            if (!getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
                LOG.W(TAG, ("activate() - Camera thread is not running, start preview later"));
            } else if (this.takingPictureState.isValueEquals(TakingPictureState.Preparing) && this.recordingState.isValueEquals(RecordingState.Preparing)) {
                if (this.mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY).booleanValue()) {
                    startPreview(null);
                    previewStarted = true;
                } else {
                    LOG.W(TAG, ("activate() - Preview resources are not ready yet, start preview later"));
                }
            } else {
                LOG.W(TAG, "activate() - Current taking picture state = " + this.takingPictureState + ", recording state = " + this.recordingState + ". Start preview later");
            }
            // The launch performance log is printed at most once. This branch handles the case
            // where preview did not start during the first activation.
            if (!previewStarted && this.mIsLaunching) {
                printDataReadyPerformanceLog();
                this.mIsLaunching = false;
            }
            resetScreenSaveTimer();
            setMaxBrightness();
            updateNavigationBarState();
            raiseEvent(EVENT_ACTIVATED, EventArgs.EMPTY);
        }
    }

    public void deactivate() {
        LOG.W("HTCCamera", "deactivate!!!!");
        if (this.mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
            LOG.E(TAG, ("deactivate - mCameraThread = null"));
            return;
        }
        if (this.mUIHandler == null) {
            LOG.E(TAG, ("deactivate - mUIHandler = null"));
        } else if (this.mIdle) {
            LOG.E(TAG, ("deactivate in mIdle = true"));
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E(TAG, ("deactivate() - Activity is pausing"));
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E(TAG, ("deactivate() - Activity is paused"));
        } else {
            // Set first so the state guards in activate and deactivate see the new idle state
            // right away.
            this.mIdle = true;
            this.m_NeedTapCapture = false;
            closeActionScreen();
            // Any pending focus is cancelled before the camera is closed further down.
            cancelAutoFocus();
            if (this.recordingState.getValue().equals(RecordingState.Paused)) {
                // A paused recording is toggled through triggerRecord before the camera is
                // released.
                triggerRecord();
            }
            if (this.mScreensave == null) {
                // The screensaver view is inflated on first deactivation and reused afterwards. A
                // tap on it calls activate().
                this.mScreensave = ((ViewStub) findViewById(R.id.stub_screensave)).inflate();
                this.mScreensave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HTCCamera.this.activate();
                    }
                });
                this.mScreensaveTextContainer = (RotateRelativeLayout) this.mScreensave.findViewById(R.id.screensave_text_container);
                this.mScreensaveText = (TextView) this.mScreensaveTextContainer.findViewById(R.id.screensave_text);
                // The text container is kept clear of the navigation bar. In landscape it gets a
                // right margin, and in portrait a bottom margin, each equal to the bar height.
                if (ScreenResolution.CURRENT.hasNavigationBar) {
                    if (UIRotation.SCREEN_ROTATION.isLandscape()) {
                        ViewUtil.setMargin(this.mScreensaveTextContainer, 0, 0, ScreenResolution.CURRENT.navigationBarHeight, 0);
                    } else {
                        ViewUtil.setMargin(this.mScreensaveTextContainer, 0, 0, 0, ScreenResolution.CURRENT.navigationBarHeight);
                    }
                }
            }
            if (this.cameraMode.getValue() == CameraMode.Video) {
                this.mScreensaveText.setText(R.string.screensave_msg_camcorder);
            } else {
                this.mScreensaveText.setText(R.string.screensave_msg);
            }
            this.mScreensaveTextContainer.setRotation(this.rotation.getValue());
            // Shows the overlay (VISIBLE) and then lets the screen turn off again.
            this.mScreensave.setVisibility(0);
            getWindow().clearFlags(128);
            this.focusMode.setValue(this.mPropertyOwnerKey, AutoFocusMode.Sensor);
            // Preview is stopped and its flags cleared before the camera open is cancelled and the
            // camera is closed.
            stopPreview(true, false);
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.isPreviewStarting.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.mCameraThread.cancelOpeningCamera();
            this.mCameraThread.closeCamera();
            setOldBrightness();
            leaveQuickLaunchState();
            // A fresh session handle marks the start of a new session once this one ends.
            this.mSessionHandle = new SessionHandle();
            updateNavigationBarState();
            raiseEvent(EVENT_DEACTIVATED, EventArgs.EMPTY);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resetScreenSaveTimer();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetScreenSaveTimer();
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL. Every other action, including MOVE, counts
        // as a finger still on the screen.
        if (event.getAction() == 1 || event.getAction() == 3) {
            this.mIsTouchScreen = false;
        } else {
            this.mIsTouchScreen = true;
        }
        setReadOnlyProperty(PROPERTY_IS_TOUCH_ON_SCREEN, Boolean.valueOf(this.mIsTouchScreen));
        this.touchPreviewEvent.raise(this, new MotionEventArgs(event));
        // The flag is read before super.dispatchTouchEvent, because dispatching may change it. The
        // delayed message is skipped when the touch began on the navigation bar stub.
        boolean hasLayoutTouch = this.mIsTouchingNavigationBarStub;
        boolean ret = super.dispatchTouchEvent(event);
        if (!hasLayoutTouch) {
            HandlerUtils.sendMessageDelayed(this.mUIHandler, 10500, 300L);
        }
        return ret;
    }

    final void startAccelerometer() {
        LOG.V(TAG, ("startAccelerometer() - start"));
        if (!this.mCanGSensorEnabled) {
            LOG.W(TAG, ("startAccelerometer() - CanGSensorEnabled = false"));
        } else if (this.isAccelerometerStarted.getValue().booleanValue()) {
            LOG.W(TAG, ("startAccelerometer() - isAccelerometerStarted = true"));
        } else {
            if (this.mSharedBackgroundWorker != null) {
                this.mSharedBackgroundWorker.enqueueTask(this.mStartAccelerometerRunnable);
            } else {
                // Without a shared worker, the accelerometer is started on the calling thread.
                this.mStartAccelerometerRunnable.run();
            }
            // The flag is set as soon as the start is queued or run. Repeated calls therefore
            // never queue the runnable twice, even before the background task has finished.
            this.isAccelerometerStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(true));
            LOG.V(TAG, ("startAccelerometer() - end"));
        }
    }
}
