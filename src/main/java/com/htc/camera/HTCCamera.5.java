package com.htc.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.IEventOwner;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraTelephonyManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.data.BindingManager;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.event.Event;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.sina.GifGenerator;
import com.htc.camera.ui.IViewfinder;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

/**
 * The CameraActivity with UIComponentManager.
 * <p/>
 */
public abstract class HTCCamera extends Activity implements IBaseObject,
    IEventOwner,
    ComponentHost,
    CameraActivityHost,
    PropertyChangedListener
{
    //region Properties

    private boolean mHTCCameraHasAllPermission = false;
    private boolean mCheckingPermission = false;
    boolean mCheckingPermissionAgain = false;
    private boolean mReceiveNewIntent = false;
    private Object mPermissionCheckLock = new Object();
    /**
     * The camera thread.
     */
    CameraThread mCameraThread = null;

    /**
     * The component manager.
     */
    UIComponentManager mComponentManager;

    /**
     * The intent manager to retrieve parameters from intent.
     */
    private IntentManager mIntentManager;

    /**
     * The audio manager.
     */
    IAudioManager mAudioManager;

    /**
     * The sensor manager.
     */
    SensorManager mSensorManager;

    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<>("IsCameraThreadRunning", Boolean.class, HTCCamera.class, false);

    @Deprecated
    public final Property<Boolean> isCameraThreadRunning;

    public final Property<CameraMode> cameraMode;

    public final Property<CameraType> cameraType;

    public final Property<RecordingState> recordingState;

    public final Property<TakingPictureState> takingPictureState;

    @Deprecated
    public final Property<Boolean> isPreviewStarting;

    @Deprecated
    public final Property<Boolean> isPreviewStarted;

    public final Property<Boolean> isQuickLaunchState;

    public final Property<Boolean> isSwitchingCamera;

    public final Property<Boolean> isActivityPaused;

    public final Property<Boolean> isActivityPausing;

    public final Property<Boolean> isSwitchingCameraMode;

    public final Property<Boolean> isResettingToDefault;

    public final Property<Boolean> isSelfTimerStarted;

    public final Property<Boolean> isAutoFocusing;

    private IViewfinder mViewfinder;

    /**
     * Profiler timer of the last activity creation.
     */
    private volatile Handle mOnCreateProfTimer;

    /**
     * Profiler timer of the last new intent.
     */
    private volatile Handle mOnNewIntentProfTimer;

    private boolean mIsLaunching = true;

    private boolean mIsFirstPreviewStarted = true;

    private SessionHandle mSessionHandle = new SessionHandle();

    /**
     * The property owner key for things created by this instance.
     * This key shall be designated as a member of this class directly in order to
     * manage things created by it easily.
     */
    final Object mPropertyOwnerKey = new Object();

    //region Events

    /**
     * The event key for OnNewIntent.
     */
    public static final EventKey<IntentEventArgs> EVENT_NEW_INTENT = new EventKey<>("NewIntent", IntentEventArgs.class, HTCCamera.class);

    /**
     * The event key for OnPause.
     */
    public static final EventKey<EventArgs> EVENT_PAUSING = new EventKey<>("Pausing", EventArgs.class, HTCCamera.class);

    /**
     * The event key for OnResume.
     */
    public static final EventKey<EventArgs> EVENT_RESUMING = new EventKey<>("Resuming", EventArgs.class, HTCCamera.class);

    /**
     * The event key for OnStop.
     */
    public static final EventKey<EventArgs> EVENT_STOPPING = new EventKey<>("Stopping", EventArgs.class, HTCCamera.class);

    //endregion

    /**
     * Handler of the main thread.
     */
    MainHandler mUIHandler;

    private boolean mIsBackQuit = false;

    private ThreadMonitor mThreadMonitor;

    private View mScreensave;

    private boolean m_NeedTapCapture;
    boolean m_NeedTriggerRecord;

    private boolean mIdle;

    private boolean mIsPinchZoomed;
    private boolean mIsSipExist;
    private boolean mEnableSensorFocus;

    public int mFocusingState = 0;

    public static boolean bFocusFromPress = false;

    private Long mPendingTakingPictureStartTime = null;

    /**
     * Whether we need to do resume related actions.
     */
    private boolean mNeed_doOnResume;

    /**
     * Whether we need to unregister receiver.
     */
    private boolean mNeed_unregisterReceiver;

    /**
     * Indicate whether activity is paused or not.
     */
    private boolean mActivityOnPause;

    /**
     * The mode changing thread handle.
     */
    private Handle mChangingModeHandle;

    /**
     * Whether video recording was started from photo mode, so that onStop can switch back.
     */
    private boolean mIsRecordingInPhotoMode;

    private boolean mHasAudioFocusForVideo;

    private boolean mForceHideKeyguard;

    /**
     * Whether onResume has completed since the last pause.
     */
    private boolean mIsOnResumeCompleted;

    CaptureHandle mCurrentVideoCaptureHandle;

    private float mHtcFontscale;

    static boolean mIsThemeChanged = false;

    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver;

    private ActionScreen mActionScreen;

    CaptureUIBlockManager mCaptureUIBlockManager;
    Handle mRecordingBlockHandle;

    private boolean mCanGSensorEnabled;
    private boolean mIsTouchFaceFocus;
    private Thread mMainThread;
    private Handle mStartingPreviewHandle;
    private boolean mStart;
    private boolean mFocused;
    private boolean mResume;

    private final BroadcastReceiver mDotMatrixReceiver;

    private final BroadcastReceiver mEAccessReceiver;

    private final BroadcastReceiver mPartitonReceiver;

    private final BroadcastReceiver mControlIntentReceiver;

    private final Runnable mUpdateRecordingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentVideoCaptureHandle != null && mCurrentVideoCaptureHandle.isConnected()) {
                long recordingTime = MediaRecorderUtils.getTotalTimeMs(mCurrentVideoCaptureHandle.getRecorder());
                DefaultCameraViewfinder vf = (DefaultCameraViewfinder) mViewfinder.asView(DefaultCameraViewfinder.class);
                if (vf != null) {
                    vf.setRecordingTime(recordingTime);
                }
                // Re-posts itself every half of the recording-time guard threshold while the
                // handle stays connected, so the on-screen time stays current. onPause removes
                // both this callback and message 30 to end the loop.
                MessageUtil.sendMessageDelayed(mUIHandler, 31, null, CameraSettings.INTERNAL_VIDEO_RECORDING_TIME_GUARD_THRESHOLD_MSEC/2);
            } else {
                DefaultCameraViewfinder vf = (DefaultCameraViewfinder) mViewfinder.asView(DefaultCameraViewfinder.class);
                if (vf != null) {
                    vf.setRecordingTime(CameraSettings.RECORD_TOTAL_TIME_UNSUPPORT);
                }
            }
        }
    };

    /**
     * Closes the activity when the application reports an unhandled exception.
     */
    private final EventHandler<ExceptionEventArgs> mUnhandledExceptionHandler = (key, e) -> {
        LOG.E("HTCCamera", "Unhandled exception, finish activity");
        finish();
    };

    /**
     * Marks the theme as changed so that onResume can apply it.
     */
    private final EventHandler<EventArgs> mUpdateThemeIDHandler = (key, e) -> mIsThemeChanged = true;

    private int mStartingPreviewFailureCount = 0;

    private boolean mIsUIReady = false;

    private Intent mIntentBackup;

    //endregion Properties

    //region Activity

    /* Activity lifecycle */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /* Activity lifecycle */
    @SuppressLint("HtcSynchronizedInUI")
    @Override
    protected void onPause() {
        // mMainThread stays null until permissions are granted and setup has run. Every later step
        // dereferences members built by that setup, so only the base lifecycle call is made.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onPause() - no permission granted!");
            super.onPause();
            return;
        }

        LOG.W("HTCCamera", "onPause() - start");

        CameraTelephonyManager telephonyManager = (CameraTelephonyManager) getComponentManager().getComponent(ICameraTelephonyManager.class);
        if (telephonyManager != null) {
            LOG.V("HTCCamera", "onPause() - enable phone dialer");
            telephonyManager.enablePhoneDialer();
        }
        LOG.V("HTCCamera", "onPause() - Stop recording");
        // An active recording has to be stopped before the camera is closed further down. The UI
        // block taken for recording is released here, and its handle is cleared so it is not
        // released a second time.
        if (mCurrentVideoCaptureHandle != null) {
            mCameraThread.stopVideoRecording(mCurrentVideoCaptureHandle, false, true);
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
        }

        HTCCamera.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.mResume = false;
        this.checkByPassState();

        // isActivityPausing is true only while EVENT_PAUSING is raised and preview state is reset.
        // It is cleared again after isActivityPaused is set, so listeners can tell pausing from
        // paused.
        isActivityPausing.setValue(mPropertyOwnerKey, true);
        this.overridePendingTransition(0, 0);
        this.raiseEvent(EVENT_PAUSING, EventArgs.EMPTY);

        resetPreviewState();
        isPreviewStarting.setValue(mPropertyOwnerKey, false);
        isPreviewStarted.setValue(mPropertyOwnerKey, false);
        isActivityPaused.setValue(mPropertyOwnerKey, true);
        isActivityPausing.setValue(mPropertyOwnerKey, false);

        // An in-flight Ready or Starting capture state is pushed back to Preparing, so the next
        // resume does not act as if a capture could proceed.
        switch (takingPictureState.getValue()) {
            case Ready:
            case Starting:
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Preparing);
                break;
        }
        isQuickLaunchState.setValue(mPropertyOwnerKey, true);
        isResettingToDefault.setValue(mPropertyOwnerKey, false);

        mUIHandler.removeMessages(10107);

        mIsOnResumeCompleted = false;
        mActivityOnPause = true;
        mIsUIReady = false;
        m_NeedTriggerRecord = false;
        mPendingTakingPictureStartTime = null;
        mChangingModeHandle = null;
        m_NeedTapCapture = false;
        mIsPinchZoomed = false;
        mIsLaunching = false;
        isSwitchingCamera.setValue(mPropertyOwnerKey, false);
        isSwitchingCameraMode.setValue(mPropertyOwnerKey, false);
        mStartingPreviewHandle = null;
        mStartingPreviewFailureCount = 0;

        // An auto focus still running at pause is cancelled. mFocusingState is set to 1 first, and
        // onResume_l resets it to 0 (NO_FOCUSING).
        if (isAutoFocusing.getValue()) {
            LOG.W("HTCCamera", "onPause() - Clear focus state");
            mFocusingState = 1;
            cancelAutoFocus();
        }

        this.resetFocusMode();  // clear the focus mode

        mIsTouchFaceFocus = false;
        LOG.W("HTCCamera", "onPause() - mIsUIReady = false");
        setOldBrightness();

        if (mAudioManager != null) {
            mAudioManager.restoreAudioStreamVolume();
        }

        this.mCameraThread.enableVibration();

        // Audio focus is held only for video mode, and mHasAudioFocusForVideo keeps the request
        // from onResume_l and this release paired. It is reset here so the next resume requests
        // focus again.
        if (mAudioManager != null && mHasAudioFocusForVideo) {
            mAudioManager.abandonAudioFocus();
            mHasAudioFocusForVideo = false;
        }

        MessageUtil.removeCallback(mUIHandler, mUpdateRecordingTimeRunnable);
        MessageUtil.removeMessage(mUIHandler, 30);

        bFocusFromPress = false;

        // Recording state follows the same rule as takingPictureState: Ready and Starting drop
        // back to Preparing.
        switch (recordingState.getValue()) {
            case Ready:
            case Starting:
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
                break;
        }

        // If the UI was active (not idle), the action screen is closed and the activity is marked
        // idle. If already idle, only the screensaver view is hidden.
        if (!this.mIdle) {
            LOG.W("HTCCamera", "onPause mIdle is false");
            closeActionScreen();
            mIdle = true;
        } else {
            LOG.W("HTCCamera", "onPause mIdle is true");
            if (mScreensave != null) {
                mScreensave.setVisibility(View.GONE);
            }
        }

        MessageUtil.removeMessage(mUIHandler, 36);

        // Receivers are registered in doOnResume_after_preview(); keep them while that is still pending
        if (mNeed_doOnResume && !isPowerWarning()) {
            mNeed_unregisterReceiver = false;
        } else {
            mNeed_unregisterReceiver = true;
        }
        LOG.W("HTCCamera", "OnPause - Freeze UI !!!");
        // Pairs with the pauseSync broadcast sent in onResume_l, so the sync paused while the
        // camera is in front can resume.
        Intent intent = new Intent("com.htc.eas.intent.resumeSync");
        intent.putExtra("com.htc.eas.extra.tag",
                "com.android.camera.HTCCamera");
        sendBroadcast(intent);
        doOnPause();

        // Teardown order matters: pending capture is cancelled and preview stopped before the
        // pending preview/open operations are cancelled and the camera closed. stopPreview
        // failures are only logged, so closing still happens.
        if (mCameraThread != null) {
            mCameraThread.cancelTakingPicture();
            CameraController cameraController = mCameraThread.getCameraController();
            if (cameraController != null) {
                try {
                    LOG.W("HTCCamera", "onPause +++stopPreview()");
                    cameraController.getCamera().stopPreview();
                    LOG.W("HTCCamera", "onPause ---stopPreview()");
                } catch (Throwable t) {
                    LOG.E("HTCCamera", "onPause() - Cannot stop preview", t);
                }
            }
            else {
                LOG.W("HTCCamera", "onPause() - No open camera, no need to stop preview");
            }
            mCameraThread.cancelStartingPreview();
            mCameraThread.cancelOpeningCamera();
            mCameraThread.closeCamera();
        }

        MessageUtil.removeMessage(mUIHandler, 85);

        GifGenerator.getInst(this).setState(GifGenerator.GifGenerator_State.Undo);

        resumeBackgroundEncoding();

        super.onPause();
        // A fresh SessionHandle is created after super.onPause(), so anything tied to the old
        // session is separate from the next resume. The profiler timers are dropped for the same
        // reason.
        mSessionHandle = new SessionHandle();   // replace new session
        mOnCreateProfTimer = null;
        mOnNewIntentProfTimer = null;
        // The next resume re-runs the permission check, since permissions can change while paused.
        mCheckingPermissionAgain = true;
        setNavBarAutoRotate(false, 0);
        LOG.W("HTCCamera", "onPause() - end");
    }

    /**
     * Stops the sensors and the self timer and unregisters the receivers when needed.
     */
    public void doOnPause() {
        LOG.W("HTCCamera", "doOnPause() - start");
        mCanGSensorEnabled = false;

        stopAccelerometer();

        if (isSelfTimerStarted.getValue()) {
            closeSelfTimer();
        }

        LOG.W("HTCCamera", "OnPause - hide UI, set mMainLayout invisible");
        // Follows the mNeed_unregisterReceiver decision made in onPause. The same power-warning
        // guard is repeated, and exceptions are caught because unregistering a receiver that is
        // not registered throws.
        if (mNeed_unregisterReceiver) {
            try {
                if (!isPowerWarning()) {
                    unregisterReceiver(mPartitonReceiver);
                    unregisterReceiver(mControlIntentReceiver);
                }
            } catch (Exception e) {
                LOG.E("HTCCamera", "unregisterReceiver failed!!", e);
            }
        }
        LOG.W("HTCCamera", "doOnPause() - end");
    }

    /**
     * The body of resume, run after permission checking. Everything it undoes is reverted in
     * onPause: keep-screen-on, brightness, background encoding, audio focus and the sync
     * broadcasts.
     */
    private void onResume_l() {
        LOG.W("HTCCamera", "onResume() - start");
        setNavBarAutoRotate(true, 0);
        mResume = true;
        this.checkByPassState();

        CameraApplication application = CameraApplication.current();
        // The theme-changed flag is static and set by mUpdateThemeIDHandler. The theme is applied
        // on the next animation frame, and the flag is cleared so it is applied once.
        if (mIsThemeChanged) {
            getWindow().getDecorView().postOnAnimation(() -> application.setThemeInfo(mHtcFontscale));
            mIsThemeChanged = false;
        }

        // Refresh the settings when the HTC font scale has changed
        if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, mHtcFontscale)) {
            getWindow().getDecorView().postOnAnimation(() -> notifySettingItemReset(SettingConstants.KEY_SETTINGS));
        }

        this.overridePendingTransition(0, 0);

        Intent intent = new Intent("com.htc.eas.intent.pauseSync");
        intent.putExtra("com.htc.eas.extra.tag",
                "com.android.camera.HTCCamera");
        sendBroadcast(intent);
        this.broadcastStopVoiceRecording();
        // In video mode FM playback is stopped and audio focus requested once (guarded by
        // mHasAudioFocusForVideo). Other modes stop FM only on half-PCB devices.
        if (cameraMode.getValue() == CameraMode.Video) {
            this.broadcastStopFM();

            if (FeatureConfig.requestAudioFocusInVideoMode()
                    && mAudioManager != null
                    && !mHasAudioFocusForVideo) {
                mAudioManager.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);
                mHasAudioFocusForVideo = true;
                LOG.V("HTCCamera", "onResume() - Request audio focus for video");
            }
            this.stopNotesRecording();
        } else {
            if (DisplayDevice.isHalfPCB()) {
                this.broadcastStopFM();
            }
        }

        suspendBackgroundEncoding();

        setMaxBrightness();

        this.mIsSipExist = false;

        LOG.W("HTCCamera", "onResume() - mFocusingState = NO_FOCUSING");
        mFocusingState = 0;//NO_FOCUSING;

        this.raiseEvent(EVENT_RESUMING, EventArgs.EMPTY);
        isActivityPaused.setValue(mPropertyOwnerKey, false);
        mActivityOnPause = false;

        // Marks the post-preview work (receiver registration and capture UI) as pending. onPause
        // relies on this flag to decide whether to unregister.
        mNeed_doOnResume = true;
        LOG.W("HTCCamera", "onResume() - mIdle = " + mIdle);
        if (!mIdle) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.resetScreenSaveTimer();
            updateNavigationBarState();
        } else {
            LOG.V("HTCCamera", "Start viewfinder directly, Activate, mFocused:" + mFocused);
            // When idle, the viewfinder is activated directly, but only if the window already has
            // focus.
            if (this.mFocused == true) {
                activate();
            }
        }

        updateStatusBarState();
        // If the preview surface already exists, its callback will not fire again, so the
        // surface-created actions are run here.
        if (mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
            performActionsOnPreviewSurfaceCreated();
        }

        mIsBackQuit = false;

        // The camera may be disabled by a device policy admin
        DevicePolicyManager mgr = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mgr.getCameraDisabled(null)) {
            LOG.V("HTCCamera", "Camera is disabled by DevicePolicyManager");
            Toast.makeText(this, R.string.forbidden_camera, Toast.LENGTH_LONG).show();
            // camera is disabled by admin, close Camera after Toast is displayed
            invokeAsync(() -> onBackKeyPressed(), 1);
        } else {
            updateNavigationBarStub(false);
            mIsOnResumeCompleted = true;
            LOG.W("HTCCamera", "onResume() - end");
        }
    }

    private void doOnResume_after_preview() {
        LOG.W("HTCCamera", "doOnResume_after_preview() - start");
        // Runs at most once per resume. The flag is cleared before registering so a repeated call
        // cannot register the receivers twice.
        if (!mNeed_doOnResume) {
            LOG.W("HTCCamera", "doOnResume_after_preview() - not need to do");
            return;
        } else {
            mNeed_doOnResume = false;
            mIntentManager.resetLaunchedby();
            IntentFilter partFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            partFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);

            IntentFilter controlFilter = new IntentFilter("com.htc.camera.intent.action.CLOSE_CAMERA");
            try {
                this.registerReceiver(mPartitonReceiver, partFilter);
                // The control receiver only accepts broadcasts from senders holding the CONTROL
                // permission. Registration errors are logged and do not stop opening the capture
                // UI.
                this.registerReceiver(mControlIntentReceiver, controlFilter, "com.htc.camera.permission.CONTROL", null);
            } catch (Exception e) {
                LOG.E("HTCCamera", "registerReceiver failed!!", e);
            }

            mEnableSensorFocus = false;

            closeActionScreen();

            openCaptureUI();

            LOG.W("HTCCamera", "doOnResume_after_preview() - end");
        }
    }

    /* Activity lifecycle */
    @Override
    public void onStop() {
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onStop() - no permission granted!");
            super.onStop();
            return;
        }

        LOG.W("HTCCamera", "onStop() - start");
        super.onStop();
        mStart = false;
        this.checkByPassState();

        this.raiseEvent(EVENT_STOPPING, EventArgs.EMPTY);

        // Revert to Photo mode if recording was started from photo mode and is still preparing.
        if (cameraMode.checkValueEquality(CameraMode.Video) &&
                takingPictureState.checkValueEquality(TakingPictureState.Preparing) &&
                recordingState.checkValueEquality(RecordingState.Preparing)) {
            if (this.mIsRecordingInPhotoMode) {
                LOG.V("HTCCamera", "onStop() - Switch back to photo mode");
                boolean result = this.switchMode(CameraMode.Photo);
                if (result) {
                    this.mIsRecordingInPhotoMode = false;
                } else {
                    LOG.E("HTCCamera", "onStop() - Fail to switch back to photo mode");
                }
            }
        }
        LOG.W("HTCCamera", "onStop() - end");
    }

    /* Activity lifecycle */
    @Override
    public void onDestroy() {
        // Without permissions only doOnDestory runs. Handler messages, bindings and theme
        // observers exist only after full setup.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onDestroy() - no permission granted!");
            doOnDestory();
            super.onDestroy();
            return;
        }
        LOG.W("HTCCamera", "onDestroy() - start");
        LOG.I("[ANALYTIC_com.htc.camera]", "[press_back]close");
        doOnDestory();

        MessageUtil.removeMessage(mUIHandler, 36);
        BindingManager.clearBindings(this);
        // remove theme change observer
        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
        super.onDestroy();
        LOG.W("HTCCamera", "onDestroy() - end");
        LOG.I("[ANALYTIC_com.htc.camera]", "[close_camera]complete");
    }

    private void doOnDestory() {
        LOG.W("HTCCamera", "doOnDestroy() - start");
        this.mComponentManager.deinitializeComponents();

        // The camera thread must finish (exit then join) before components, properties and the
        // camera thread object are released. An interrupted join is logged and teardown continues
        // anyway.
        this.mCameraThread.exit();

        try {
            this.mCameraThread.join();
        } catch (InterruptedException e) {
            LOG.E("HTCCamera", "doOnDestroy() - Joining with CameraThread has been interrupted");
        }

        setReadOnlyProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING, false);
        isCameraThreadRunning.setValue(mPropertyOwnerKey, false);

        this.mComponentManager.removeComponents();
        this.mComponentManager.release();

        mSensorManager = null;

        if (this.mIntentManager != null) {
            this.mIntentManager.releaseIntentManager();
            this.mIntentManager = null;
        }
        closeActionScreen();

        this.mActionScreen = null;

        if (this.mCameraThread != null) {
            this.mCameraThread.release();
            this.mCameraThread = null;
        }

        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("CAMCORDER_MODE=OFF");
            this.mAudioManager = null;
        }

        LOG.V("HTCCamera", "Destroy events");
        // Events and properties are destroyed after components are removed, so no component still
        // listens while they are torn down.
        Event.destroyAllEvents(this);

        LOG.V("HTCCamera", "Destroy properties");
        Property.destroyAllProperties(mPropertyOwnerKey);

        mUIHandler.release();
        if (mThreadMonitor != null) {
            mThreadMonitor.abort();
            mThreadMonitor = null;
        }

        CameraApplication application = CameraApplication.current();
        application.removeEventHandler(CameraApplication.EVENT_THEME_ID_UPDATED, mUpdateThemeIDHandler);
        application.removeEventHandler(CameraApplication.EVENT_UNHANDLED_EXCEPTION, mUnhandledExceptionHandler);
        application.notifyInstanceDestroyed(this);

        // The dot-matrix and EAccess receivers are only registered once setup has run. Each
        // unregister has its own try, so one failing still lets the other run.
        if (HTCCamera.this.mMainThread != null) {
            try {
                unregisterReceiver(mDotMatrixReceiver);
            } catch (Exception e) {
                LOG.E("HTCCamera", "doOnDestory unregisterReceiver failed!!", e);
            }
            try {
                unregisterReceiver(mEAccessReceiver);
            } catch (Exception e) {
                LOG.E("HTCCamera", "doOnDestory unregisterReceiver mEAccessReceiver failed!!", e);
            }
        }

        LOG.W("HTCCamera", "doOnDestroy() - end");
    }

    /* Activity lifecycle */
    @Override
    protected void onNewIntent(Intent intent) {
        LOG.V("HTCCamera", "onNewIntent()");
        // Without permissions the new intent is ignored. Otherwise it is saved in mIntentBackup
        // and handled once checkPermissions finishes, with mCheckingPermission set under the lock.
        if (!mHTCCameraHasAllPermission) {
            LOG.W("HTCCamera", "onNewIntent() - no permission granted!");
            super.onNewIntent(intent);
            return;
        }
        super.onNewIntent(intent);
        mReceiveNewIntent = true;
        synchronized (mPermissionCheckLock) {
            mCheckingPermission = true;
        }
        mIntentBackup = intent;
        checkPermissions();
    }

    private void onNewIntent_l(Intent intent) {

        LOG.W("HTCCamera", "onNewIntent: " + intent.getComponent().getClassName());

        mOnNewIntentProfTimer = Profiler.startTimer("HTCCamera.OnNewIntent");
        // A new intent counts as a fresh launch: launch and first-preview flags are re-armed, and
        // the keyguard is forced hidden.
        mIsLaunching = true;
        mIsFirstPreviewStarted = true;

        mForceHideKeyguard = true;

        this.checkByPassState();

        // The intent manager is re-initialised before the mode change and EVENT_NEW_INTENT, so
        // handlers read parameters from the new intent.
        mIntentManager.initManager(intent);

        if (this.mCameraThread != null) {
            this.mCameraThread.changeMode(this.cameraMode.getValue());
            this.mCameraThread.resetZoom(true);   // reset the zoom ratio for the new launch
        }

        this.raiseEvent(EVENT_NEW_INTENT, new IntentEventArgs(intent));

        updateSelfTimerInterval();

        // The camera is opened last, after the mode, zoom and self-timer interval have been
        // updated for this intent.
        if (this.mCameraThread != null) {
            this.mCameraThread.openCamera(cameraType.getValue());
        }

        LOG.W("HTCCamera", "onNewIntent: " + intent.getComponent().getClassName());
    }
    //endregion Activity
}
