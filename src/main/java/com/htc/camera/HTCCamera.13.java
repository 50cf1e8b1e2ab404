package com.htc.camera;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.os.Trace;
import android.view.ScaleGestureDetector;
import android.widget.Toast;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Profiler;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.ui.IViewfinder;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public abstract class HTCCamera extends Activity implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {

    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE
            = new PropertyKey<>("CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);

    public static final PropertyKey<Integer> PROPERTY_CONFIGURATION_ORIENTATION
            = new PropertyKey<>("ConfigurationOrientation", Integer.class, HTCCamera.class, Configuration.ORIENTATION_UNDEFINED);

    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING
            = new PropertyKey<>("IsCameraThreadRunning", Boolean.class, HTCCamera.class, false);

    public static final EventKey<EventArgs> EVENT_SELF_FINISHING
            = new EventKey<>("SelfFinishing", EventArgs.class, HTCCamera.class);

    private Handle mStartingPreviewHandle;

	private int mStartingPreviewFailureCount;

	private boolean mIsFirstPreviewStarted = true;

    private boolean mIsLaunching = true;

    private Handle mStartingPreviewBlockHandle;

    private Handle mContiAFDisableHandle;

    boolean mActionPerformedOnPreviewSurfaceCreated;

    private Handle mPermissionBlockUIHandle;

    private boolean mIsUIReady;

    private boolean mIsRecordingInPhotoMode;

    private Long mPendingTakingPictureStartTime;

    private boolean mHasAudioFocusForVideo;

    private volatile Handle mOnCreateProfTimer;

    private volatile Handle mOnNewIntentProfTimer;

    private volatile Handle mOnPreviewSurfaceCreatedProfTimer;

    private volatile Handle mUIReadyStartProfTimer;

    private volatile Handle mUIReadyEndProfTimer;
    private boolean mCheckingMMPermission = false;

    private Object mMMPPermissionCheckLock = new Object();

    

	/**
	 * Forwards camera-thread property changes to the activity's own properties; it does nothing
	 * when there is no camera thread.
	 */
	final void onCameraThreadPropertyChanged(Property property, PropertyChangedEventArgs args) {
        if (mCameraThread != null) {
            if (property == mCameraThread.previewSize) {
                // A null preview size is not forwarded, so the last known size is kept.
                if (args.newValue != null) onPreviewSizeChanged((Size)args.newValue);
            } else if (property == mCameraThread.recordingState) {
                onCameraThreadRecordingStateChanged((RecordingState)args.newValue);
            } else if (property == mCameraThread.storageState) {
                onStorageStateChanged((StorageState)args.newValue);
            } else if (property == mCameraThread.zoomValue) {
                onZoomValueChanged((Integer)args.newValue);
            } else if (property == mCameraThread.zoomRange) {
                zoomRange.setValue(mPropertyOwnerKey, (Range<Integer>)args.newValue);
            } else if (property == mCameraThread.isVideoPauseSupported) {
                this.isVideoPauseSupported.setValue(mPropertyOwnerKey, (Boolean)args.newValue);
            }
        }
    }

    // ============ [Preview] ============
    

    final void onPreviewResourcesCreated() {
        // Preview is only started while the activity is resumed and in landscape;
        // onConfigurationChanged calls this method again when the activity turns to landscape.
        if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - Activity is paused");
            return;
        }
        if (this.getProperty(PROPERTY_CONFIGURATION_ORIENTATION) != Configuration.ORIENTATION_LANDSCAPE) {
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - Activity is not landscape, start preview later");
            return;
        }
        LOG.W("HTCCamera", "onPreviewResourcesCreated()");
        mOnPreviewSurfaceCreatedProfTimer = Profiler.startTimer("HTCCamera.PreviewSurfaceCreated");
        if (isLaunching.getValue()) {
            Profiler.checkInterval(mOnCreateProfTimer, mOnPreviewSurfaceCreatedProfTimer);
        } else {
            if (mOnNewIntentProfTimer != null) {
                Profiler.checkInterval(mOnNewIntentProfTimer, mOnPreviewSurfaceCreatedProfTimer);
            }
        }

        // The surface can appear before onResume() has completed or before the camera thread
        // exists; mIdle records that the start is postponed.
        if (mCameraThread == null || mIsOnResumeCompleted == false || mIdle) {
            // Surface may be created before onResume(); stay idle until then.
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - SurfaceCreated before onResume, set mIdle = true");
            mIdle = true;
        } else {
            mCameraThread.setFirstFrameCacheState(isQuickLaunchState.getValue());
            // Update & check preview state
            if (takingPictureState.isValueEquals(TakingPictureState.Preparing) && recordingState.isValueEquals(RecordingState.Preparing)) {
                if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                    LOG.W("HTCCamera", "onPreviewResourcesCreated() - Start preview");
                    startPreview(cameraType.getValue());
                } else {
                    LOG.W("HTCCamera", "onPreviewResourcesCreated() - Camera thread is not running, start preview later");
                    // The camera thread is not running yet, so only the capture UI is inflated now
                    // and preview starts later.
                    inflateCaptureUI();
                }
            } else {
                LOG.W("HTCCamera", "onPreviewResourcesCreated() - Start preview later, "
                        + "taking picture state = " + takingPictureState.getValue() + ", recording state = " + recordingState.getValue());
                if (mIsLaunching) {
                    printDataReadyPerformanceLog();
                    mIsLaunching = false;
                }
            }
        }
        // Surface-created actions run at most once per surface; see
        // performActionsOnPreviewSurfaceCreated.
        if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
            performActionsOnPreviewSurfaceCreated();
        }
    }

    final void onPreviewResourcesDestroyed() {
        // Make sure actions will be performed on new surface.
        LOG.W("HTCCamera", "onPreviewResourcesDestroyed()");
        // Resets the once-per-surface guard so the next surface runs the actions again.
        mActionPerformedOnPreviewSurfaceCreated = false;
    }

    private void performActionsOnPreviewSurfaceCreated() {
        // Guard so the actions run at most once until the surface is destroyed.
        if (mActionPerformedOnPreviewSurfaceCreated) return;
        mActionPerformedOnPreviewSurfaceCreated = true;
        LOG.V("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Start");
        // Low-end devices never schedule capture-UI initialization here.
        if (!DisplayDevice.isLowEndDevice()) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LOG.W("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Schedule to initialize capture UI");
                this.invokeAsync(mInitializeCaptureUIRunnable);
            } else {
                LOG.W("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Activity is not landscape, initialize capture UI later");
            }
        }
        LOG.V("HTCCamera", "performActionsOnPreviewSurfaceCreated() - End");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mMainThread is null when initialization did not run because permission was not granted;
        // only the base handling is done then.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onConfigurationChanged() - no permission granted!");
            super.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
        HtcWrapConfiguration.applyHtcFontscale(this);
        this.setReadOnlyProperty(PROPERTY_CONFIGURATION_ORIENTATION, newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Preview restarts on turning to landscape only if the viewfinder surface already
            // exists; otherwise surface creation starts it.
            if (mViewfinder != null && mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
                if (!mIsCaptureUiInitialized) {
                    LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to landscape, schedule to initialize capture UI");
                    this.invokeAsync(mInitializeCaptureUIRunnable);
                }
                LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to landscape, schedule to start preview");
                onPreviewResourcesCreated();
            }
        } else {
            LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to non-landscape, stop preview");
            // Leaving landscape stops preview, matching the landscape-only rule in
            // onPreviewResourcesCreated.
            stopPreview(true, false);
        }
    }


    final void onPreviewSizeChanged(Size size) {
        previewSize.setValue(mPropertyOwnerKey, size);
    }

    private void onPreviewStartFailed(CameraPreviewEventArgs e) {
        LOG.W("HTCCamera", "onPreviewStartFailed() - Result : " + (e.startResult != null ? e.startResult : null));
        if (mCameraThread == null) {
            LOG.E("HTCCamera", "onPreviewStartFailed() - No camera thread");
            return;
        } else if (isActivityPausing.getValue()) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Activity is pausing");
            return;
        } else if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Activity is paused");
            return;
        } else if (mStartingPreviewHandle != e.handle) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Invalid handle");
            LOG.V("HTCCamera", "onPreviewStartFailed() - Handle : ", e.handle);
            LOG.V("HTCCamera", "onPreviewStartFailed() - Current handle : ", mStartingPreviewHandle);
            return;
        }
        // A missing camera token does not count toward the failure limit; preview is simply
        // requested again.
        if (e.startResult == CameraPreviewStartResult.NoCameraToken) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - No camera token, start preview again");
            mStartingPreviewHandle = mCameraThread.startPreview(cameraType.getValue());
        } else {
            mStartingPreviewFailureCount++;
            LOG.W("HTCCamera", "onPreviewStartFailed() - FailureCount : " + mStartingPreviewFailureCount);
            // Retries stop on the 10th non-token failure, or at once when the camera could not be
            // opened or is disabled by policy, since retrying cannot change those results.
            if (mStartingPreviewFailureCount < 10
                && e.startResult != CameraPreviewStartResult.CameraOpenFailed
                && e.startResult != CameraPreviewStartResult.CameraPolicyDisabled) {
                LOG.W("HTCCamera", "onPreviewStartFailed() - Start preview again");
                mStartingPreviewHandle = mCameraThread.startPreview(cameraType.getValue());
            } else {

                // A result with no case below leaves 0, so no toast is shown but the activity
                // still finishes.
                int stringId = 0;
                switch (e.startResult) {
                    case CameraOpenFailed: {
                        stringId = R.string.unable_launch_camera;
                        break;
                    }
                    case CameraPolicyDisabled: {
                        if (FeatureConfig.isSprint()) {
                            stringId = R.string.forbidden_camera_sprint;
                        } else {
                            stringId = R.string.forbidden_camera;
                        }
                        break;
                    }
                    case CameraInNoMem: {
                        stringId = R.string.mem_low_cloase_camera;
                        break;
                    }
                    case CameraHWOpenFail: {
                        stringId = R.string.camera_hw_open_fail;
                        break;
                    }
                    case LowPowerRestrict3D: {
                        stringId = R.string.power_warning_msg;
                        break;
                    }
                    case LowPowerDualModeCalling: {
                        stringId = R.string.not_launch_camera_while_phonecall_and_lowpower;
                        break;
                    }
                    case CameraResourceOccupy: {
                        stringId = R.string.other_usage_camera_close_other;
                        break;
                    }
                }
                if (stringId != 0) Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
                if (mCameraThread != null) mCameraThread.cancelStartingPreview();
                LOG.W("HTCCamera", "onPreviewStartFailed() - Finish activity");
                // Marking the activity as pausing before finish() makes later start-failure
                // callbacks return early instead of retrying.
                isActivityPausing.setValue(mPropertyOwnerKey, true);
                this.raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
                this.finish();
            }
        }
    }

    private void onPreviewStarted(CameraPreviewEventArgs e) {
        LOG.V("HTCCamera", "onPreviewStarted() - start");
        if (e != null) {
            LOG.V("HTCCamera", "onPreviewStarted() - Handle : ", e.handle);
        } else {
            LOG.W("HTCCamera", "onPreviewStarted() - No preview starting information");
        }
        // Same stale-handle rule as for failures: a completion from a superseded start request
        // must not change UI or state. Note that e.handle is read even when e is null.
        if (mStartingPreviewHandle != e.handle) {
            LOG.W("HTCCamera", "onPreviewStarted() - Invalid handle");
            LOG.V("HTCCamera", "onPreviewStarted() - Current handle : ", mStartingPreviewHandle);
            return;
        }

        Trace.beginSection("HTCCamera.UIReady");
        mUIReadyStartProfTimer = Profiler.startTimer("HTCCamera.UIReady.Start");
        if (isLaunching.getValue()) {
            Profiler.checkInterval(mCameraThread.getStartProfTimer(), mUIReadyStartProfTimer);
        }
        Profiler.checkInterval(mCameraThread.getStartPreviewEndProfTimer(), mUIReadyStartProfTimer);


        // Read before the state is set to STARTED later on, so the capture-UI block taken for
        // opening or switching the camera is released only when this start came from the STARTING
        // state.
        boolean isStartingPreview = this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTING;
        isPreviewStarting.setValue(mPropertyOwnerKey, false);
        this.isLaunching.setValue(mPropertyOwnerKey, false);
        // Clearing the handle makes any further result for this request count as stale.
        mStartingPreviewHandle = null;

        // A successful start resets the retry budget, so the limit of 10 applies per run of
        // consecutive failures.
        mStartingPreviewFailureCount = 0;

        if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewStarted() - isActivityPaused = true");
            return;
        }

        // UnBlock Capture UI if it's blocked for openning/switching camera
        if (isStartingPreview) {
            mCaptureUIBlockManager.unblockCaptureUI(mStartingPreviewBlockHandle);
            mStartingPreviewBlockHandle = null;
            LOG.W("HTCCamera", "onPreviewStarted() - UnBlock Capture UI - after start preview");
        }

        // Under the lock, the capture UI stays blocked while a permission check is in progress, so
        // the check and the block do not race.
        synchronized(mMMPPermissionCheckLock) {
            if (mCheckingMMPermission)
                mPermissionBlockUIHandle = mCaptureUIBlockManager.blockCaptureUI("HTCCamera", 1);
        }

        // The change to false is tested, so the switch-camera performance log is printed only when
        // a switch was really in progress.
        if (isSwitchingCamera.setValue(mPropertyOwnerKey, false)) {
            if (cameraType.getValue().isMainCamera())
                LOG.printPerformanceFinishLog("SWITCH_TO_MAIN_CAMERA");
            else
                LOG.printPerformanceFinishLog("SWITCH_TO_FRONT_CAMERA");

        }
        isSwitchingCameraMode.setValue(mPropertyOwnerKey, false);
        this.checkCameraFocusType();
        this.initializeCaptureUI();
        this.doOnResume_after_preview();

        zoomValue.setValue(mPropertyOwnerKey, mCameraThread.zoomValue.getValue());

        if (mScaleDetector == null) mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTED);
        // Set to false first so that listeners see a change to true even when the property was
        // already true.
        if (isPreviewStarted.getValue()) {
            isPreviewStarted.setValue(mPropertyOwnerKey, false);
        }
        isPreviewStarted.setValue(mPropertyOwnerKey, true);

        mCanGSensorEnabled = true;
        // The accelerometer is started here only if something asked for it while preview was down.
        if (mGSensorUsageCounter > 0) {
            this.startAccelerometer();
        }
        this.resetAutoCaptureTask();

        mIsUIReady = true;
        LOG.W("HTCCamera", "onPreviewStarted() - mIsUIReady = true");

        // Update state
        if (takingPictureState.getValue() == TakingPictureState.Preparing) takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
        if (recordingState.getValue() == RecordingState.Preparing) this.recordingState.setValue(mPropertyOwnerKey, RecordingState.Ready);

        // WORKAROUND: Unblock capture UI if necessary. Fix unexpected behavior.
        LOG.V("HTCCamera", "onPreviewStarted() - Unblock UI to prevent unexpected behavior");
        // Any block or rotation lock still held from capture is released once the state is Ready,
        // so a lost unblock cannot leave the UI stuck.
        if (takingPictureState.isValueEquals(TakingPictureState.Ready)) {
            mCaptureUIBlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
            mTakingPictureBlockHandle = null;
            if (mRotationManager != null) mRotationManager.unlockRotation(mTakingPictureLockHandle);
            mTakingPictureLockHandle = null;
        }
        if (recordingState.isValueEquals(RecordingState.Ready)) {
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
            if (mRotationManager != null) mRotationManager.unlockRotation(mRecordingLockHandle);
            mRecordingLockHandle = null;
        }

        // WORKAROUND: Enable CAF for unexpected case.
        if (mContiAFDisableHandle != null && this.recordingState.equals(RecordingState.Ready)) {
            LOG.V("HTCCamera", "onPreviewStarted() - Remove unexpected CAF disable handle");
            mAutoFocusController.enableContinuousAutoFocus(mContiAFDisableHandle);
            mContiAFDisableHandle = null;
        }

        // WORKAROUND: Abandon audio focus for unexpected case.
        if (this.recordingState.equals(RecordingState.Ready) && mHasAudioFocusForVideo) {
            if (cameraMode.equals(CameraMode.Photo) || !FeatureConfig.requestAudioFocusInVideoMode()) {
                if (mAudioManager != null) mAudioManager.abandonAudioFocus();
                mHasAudioFocusForVideo = false;
                LOG.V("HTCCamera", "onPreviewStarted() - Abandon audio focus for video");
            }
        }

        if (cameraMode.isValueEquals(CameraMode.Video)) {
            if (recordingState.isValueEquals(RecordingState.Starting)) {
                LOG.W("HTCCamera", "onPreviewStarted() - Start recording");
                triggerRecord();
            } else if (mIsRecordingInPhotoMode) {
                LOG.W("HTCCamera", "onPreviewStarted() - Switch back to photo mode");
                mIsRecordingInPhotoMode = false;
                switchMode(CameraMode.Photo);
            }
        } else if (cameraMode.equals(CameraMode.Photo)) {
            if (mPendingTakingPictureStartTime != null) {
                // A picture request made while preview was down is honoured only if it came within
                // 300 ms of preview becoming ready; an older request is dropped so a late shot is
                // not taken.
                if (SystemClock.elapsedRealtime() - mPendingTakingPictureStartTime <= 300) {
                    LOG.W("HTCCamera", "onPreviewStarted() - Take picture immediately");
                    mPendingTakingPictureStartTime = null;
                    takePicture(lastTakingPictureTriggerSource.getValue());
                } else {
                    mPendingTakingPictureStartTime = null;
                }
            }
        }

        // Only one delayed message 10107 is kept queued, 300 ms after preview starts in
        // quick-launch state.
        if (isQuickLaunchState.getValue() && !mUIHandler.hasMessages(10107)) {
            mUIHandler.sendEmptyMessageDelayed(10107, 300L);
        }

        mUIReadyEndProfTimer = Profiler.startTimer("HTCCamera.UIReady.End");
        Trace.endSection();

        if (mIsLaunching) {
            printDataReadyPerformanceLog();
            mIsLaunching = false;
        }
        // The time from creation, or from the new intent when there was one, to the first ready UI
        // is measured only once.
        if (mIsFirstPreviewStarted) {
            mIsFirstPreviewStarted = false;
            if (mOnNewIntentProfTimer == null) {
                Profiler.checkInterval(mOnCreateProfTimer, mUIReadyEndProfTimer);
            } else {
                Profiler.checkInterval(mOnNewIntentProfTimer, mUIReadyEndProfTimer);
            }
        }
        Profiler.checkInterval(mUIReadyStartProfTimer, mUIReadyEndProfTimer);

        MediaProviderPermisionGranted.setValue(mPropertyOwnerKey, isMediaProviderPermisionGranted());
        LOG.V("HTCCamera", "onPreviewStarted() - end");
    }

    // ============ [Data] ============

    final Object mPropertyOwnerKey = new Object();

    // ============ [Property] ============

    public final Property<CameraMode> cameraMode;

    public final Property<CameraType> cameraType;

    public final Property<Boolean> isActivityPaused;

    public final Property<Boolean> isActivityPausing;

    public final Property<Boolean> isLaunching;

    @Deprecated
    public final Property<Boolean> isPreviewStarted;

    @Deprecated
    public final Property<Boolean> isPreviewStarting;

    public final Property<Boolean> isVideoPauseSupported;
    public final Property<String> lastTakingPictureTriggerSource;
    public final Property<Boolean> isSwitchingCameraMode;
    public final Property<Boolean> isSwitchingCamera;

    public final Property<Size> previewSize;

    public final Property<RecordingState> recordingState;

    public final Property<TakingPictureState> takingPictureState;

    public final Property<Range<Integer>> zoomRange;

    public final Property<Integer> zoomValue;

    public final Property<Boolean> isQuickLaunchState;

    public final Property<Boolean> MediaProviderPermisionGranted;

    // ============ [Members] ============

    private boolean mCanGSensorEnabled;
    private IAutoFocusController mAutoFocusController;
    IUIRotationManager mRotationManager;
    IAudioManager mAudioManager;
    private Thread mMainThread;
    private ScaleGestureDetector mScaleDetector;
    Handle mTakingPictureLockHandle;
    private Handle mRecordingLockHandle;
    Handle mTakingPictureBlockHandle;
    CaptureUIBlockManager mCaptureUIBlockManager;
    Handle mRecordingBlockHandle;
    private IViewfinder mViewfinder;
    int mGSensorUsageCounter;
    CameraThread mCameraThread = null;
    MainHandler mUIHandler;

    private boolean mIsOnResumeCompleted;
    private boolean mIsCaptureUiInitialized;
    private boolean mIdle;
    private final Runnable mInitializeCaptureUIRunnable;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mIsPinchZoomed = true;

            // A span of 0 marks a new pinch: the starting span and zoom are captured once, so
            // later calls measure from the same baseline.
            if (mInitSpan == 0) {
                LOG.V("HTCCamera", "onScale() - initialize value of span & zoom");
                mInitSpan = detector.getCurrentSpan();
                mBaseZoom = zoomValue.getValue();
            }

            float currentSpan = detector.getCurrentSpan() - mInitSpan;
            // Zoom moves one step per 10 pixels of span change from the pinch start, added to the
            // zoom at the start; e.g. a span grown by 47 px rounds to 47, and integer division
            // gives +4 steps.
            changeZoom(mBaseZoom + (Math.round(currentSpan)/10));
            return true;
        }
    }

}
