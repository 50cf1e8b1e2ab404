package com.htc.camera;
import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.IPropertyOwner;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.ICountDownTimer;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Profiler;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyHost;
import com.htc.camera.sina.GifModeController;
import com.htc.camera.splitcapture.SplitCaptureMode;
import java.util.Locale;

/**
 * Camera activity base that gates photo capture and video recording on shared state properties,
 * which are written only through mPropertyOwnerKey.
 */
public abstract class HTCCamera extends Activity implements IBaseObject, IPropertyOwner, ComponentHost,
        CameraActivityHost, PropertyHost {

    static Integer NAVIGATION_BAR_TRANSIENT;
    public static final PropertyKey<Duration> PROPERTY_SELF_TIMER_INTERVAL = new PropertyKey<>("SelfTimerInterval",
            Duration.class, HTCCamera.class, Duration.ZERO);

    private final Runnable mUpdateRecordingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.V("HTCCamera", "UpdateRecordingTimeRunnable.run()");
            // Uses elapsedRealtime so the displayed time is not affected by wall-clock changes;
            // mRecordingStartTime must come from the same clock.
            long recordingTimeMillis = SystemClock.elapsedRealtime() - HTCCamera.this.mRecordingStartTime;
            long recordingTimeSeconds = (recordingTimeMillis / 1000);
            // Formats elapsed seconds as h:mm:ss; e.g. 3725 s gives "1:02:05". Hours are not
            // wrapped, so a recording past 9 hours just widens the first field.
            CharSequence text = String.format(Locale.US, "%01d:%02d:%02d", new Object[]{(recordingTimeSeconds / 3600), Long.valueOf((recordingTimeSeconds / 60) % 60), Long.valueOf(recordingTimeSeconds % 60)});
            if (HTCCamera.this.mRecordingTimeText != null) {
                HTCCamera.this.mRecordingTimeText.setText(text);
            } else {
                LOG.W("HTCCamera", "UpdateRecordingTimeRunnable.run() - mRecordingTimeText == null");
            }
            // Reschedules so the next tick lands on the next whole-second boundary of elapsed
            // recording time, not 1000 ms after this run; e.g. at 2350 ms it waits 650 ms, so the
            // display never drifts or skips a second.
            HTCCamera.this.mUIHandler.postDelayed(this, 1000 - (recordingTimeMillis % 1000));
        }
    };

    private boolean mIdle;
    private Long mPendingTakingPictureStartTime;
    private GifModeController mGifModeController;
    private CameraStartMode mStartMode;
    private volatile Handle mTakePictureStartProfTimer;
    CaptureHandle mCurrentPhotoCaptureHandle;
    CameraThread mCameraThread = null;
    Handle mCountDownEndSoundHandle;
    Handle mCountDownSoundHandle;
    Handle mCountDownSoundMiddleHandle;
    Handle mCountDownZeroSoundHandle;
    public int mFocusingState;
    Handle mTakingPictureBlockHandle;
    Handle mTakingPictureLockHandle;
    IAudioManager mAudioManager;
    UIComponentManager mComponentManager;
    CaptureUIBlockManager mCaptureUIBlockManager;
    private ICameraMenuUI mCameraMenuUI;
    private ICaptureModeManager mCaptureModeManager;
    private ICountDownTimer mCountDownTimer;
    private IEffectManager mEffectManager;
    private Handle mCountDownTimerHandle;
    MainHandler mUIHandler;
    boolean mHasAudioFocusForSelfTimer;
    IUIRotationManager mRotationManager;
    /**
     * Owner token passed to every setValue on this activity's properties; it identifies this class
     * as the writer.
     */
    final Object mPropertyOwnerKey = new Object();

    public final Property<CameraMode> cameraMode;
    public final Property<Boolean> hasAutoFocus;
    public final Property<Boolean> hasDialog;
    public final Property<Boolean> hasPopupBubble;
    public final Property<Boolean> isActivityPaused;
    public final Property<Boolean> isActivityPausing;
    public final Property<Boolean> isCaptureDisabled;
    public final Property<Boolean> isCaptureUIBlocked;
    public final Property<Boolean> isCaptureUIOpen;
    @Deprecated
    public final Property<Boolean> isPreviewStarted;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<String> lastTakingPictureTriggerSource;
    public final Property<RecordingState> recordingState;
    public final Property<StorageState> storageState;
    public final Property<Boolean> isContinuousAFSupported;
    public final Property<TakingPictureState> takingPictureState;

    /**
     * Returns true when a capture was started, deferred until focus completes, queued behind a
     * running capture, or begun as a self-timer countdown; returns false when any precondition
     * rejects it. The checks run in order and the first failure wins, so earlier checks take
     * priority over later ones.
     */
    public final boolean takePicture(String source) {
        LOG.V("HTCCamera", "takePicture('", source, "')");
        if (mCameraThread == null) {
            LOG.E("HTCCamera", "takePicture() - No camera thread");
            return false;
        } else if (this.isCaptureDisabled.getValue().booleanValue()) {
            LOG.W("HTCCamera", "takePicture() - Capture is disabled");
            return false;
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E("HTCCamera", "takePicture() - Activity is pausing");
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E("HTCCamera", "takePicture() - Activity is paused");
            return false;
        } else if (this.mIdle) {
            LOG.E("HTCCamera", "takePicture() - Screen-save mode");
            return false;
        } else if (this.mCameraMenuUI != null && this.mCameraMenuUI.cameraMenuState.getValue().equals(UIState.Opened)) {
            LOG.W("HTCCamera", "CameraMenuUI is opened. Ignore this capturing.");
            return false;
        } else {
            // In GIF mode the controller is looked up again on every call, and capture is refused
            // with a toast when no temporary save path is available.
            if (sinaCamera_IsGifMode()) {
                this.mGifModeController = (GifModeController) this.mCameraThread.getComponent("Gif Mode Controller");
                if (this.mGifModeController == null) {
                    LOG.E("HTCCamera", "takePicture() - mGifModeController not found");
                    return false;
                }
                if (this.mGifModeController.getTempFileSavingPath(this) == null) {
                    ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                    if (toastManager != null) {
                        toastManager.showToast(R.string.not_enough_space);
                    } else {
                        LOG.W("HTCCamera", "takePicture() - No IToastManager interface");
                    }
                    return false;
                }
            }
            // In video mode a still is only allowed as a snapshot during an active or paused
            // recording, and not for slow motion, MMS or 4K2K resolutions; a video-mode call that
            // passes these checks falls through to the common photo checks below.
            if (this.cameraMode.getValue() == CameraMode.Video) {
                if (!DisplayDevice.supportVideoSnapshot() || (!this.recordingState.equals(RecordingState.Started) && !this.recordingState.equals(RecordingState.Paused))) {
                    LOG.E("HTCCamera", "takePicture() - Cannot take picture in video mode, recording state is " + this.recordingState);
                    return false;
                } else if (((this.mEffectManager != null ? this.mEffectManager.currentVideoScene.getValue() : null) instanceof SlowMotionScene)) {
                    LOG.E("HTCCamera", "takePicture() - Cannot take picture in slow motion mode");
                    return false;
                } else {
                    ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                    if (captureResolutionManager == null) {
                        LOG.E("HTCCamera", "takePicture() - No ICaptureResolutionManager interface");
                        return false;
                    }
                    Resolution videoResolution = captureResolutionManager.videoResolution.getValue();
                    if (videoResolution.isMmsVideo()) {
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture in MMS video recording");
                        return false;
                    } else if (videoResolution.is4K2KVideo()) {
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture in 4K2K video recording");
                        return false;
                    } else {
                        LOG.W("HTCCamera", "takePicture() - Take picture during video recording");
                    }
                }
            }
            if (!this.mStartMode.supportsPhotoMode) {
                LOG.E("HTCCamera", "takePicture() - Cannot take picture in current start mode (" + this.mStartMode + ")");
                return false;
            } else if (this.hasDialog.getValue().booleanValue()) {
                LOG.E("HTCCamera", "takePicture() - There is still a visible dialog");
                return false;
            } else if (this.hasPopupBubble.getValue().booleanValue()) {
                LOG.E("HTCCamera", "takePicture() - There is still a visible pop-up bubble");
                return false;
            } else if (this.mFocusingState == 1) {
                if (this.takingPictureState.equals(TakingPictureState.Ready)) {
                    LOG.W("HTCCamera", "takePicture() - Taking picture when focusing - mFocusingState = FOCUSING_PRESS_CAPTURE");
                    this.mFocusingState = 3;
                    if (this.cameraMode.isValueEquals(CameraMode.Photo) && !isFastShotToShotMode()) {
                        closeCaptureUI();
                    }
                    this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Starting);
                    return true;
                }
                LOG.E("HTCCamera", "takePicture() - Taking picture when focusing, but taking picture state is " + this.takingPictureState);
                return false;
            } else if (this.isSelfTimerStarted.getValue().booleanValue()) {
                closeSelfTimer();
                return false;
            } else {
                switch (this.takingPictureState.getValue()) {
                    case Ready:
                        break;
                    case Preparing:
                    case TakingPicture:
                        // In fast shot-to-shot mode the request is kept pending until the previous capture ends
                        if (this.cameraMode.isValueEquals(CameraMode.Photo) && isFastShotToShotMode() && !needsActionScreen()) {
                            LOG.W("HTCCamera", "takePicture() - Take picture immediately after previous picture is completed");
                            if (this.mPendingTakingPictureStartTime != null) {
                                LOG.W("HTCCamera", "takePicture() - Cancel previous pending taking picture");
                            }
                            // Only the latest pending request is kept; a second request during the
                            // same capture overwrites the earlier timestamp rather than queueing
                            // another.
                            this.mPendingTakingPictureStartTime = SystemClock.elapsedRealtime();
                            this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                            return true;
                        }
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture immediately after previous picture is completed");
                        return false;
                    case Starting:
                        // Only a capture requested while focusing may go on from the starting state
                        if (this.mFocusingState == 3 || this.mFocusingState == 2) {
                            break;
                        }
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture due to current taking picture state : " + String.valueOf(this.takingPictureState.getValue()));
                        return false;
                    default:
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture due to current taking picture state : " + String.valueOf(this.takingPictureState.getValue()));
                        return false;
                }
                if (this.isCaptureUIBlocked.getValue().booleanValue()) {
                    LOG.E("HTCCamera", "takePicture() - Captutre UI is blocked");
                    return false;
                }
                boolean z;
                // Reaching this point consumes any pending fast shot-to-shot request.
                this.mPendingTakingPictureStartTime = null;
                this.mTakePictureStartProfTimer = Profiler.startTimer("HTCCamera.takePicture.start");
                // Contacts-photo start mode skips the storage check; every other mode needs
                // storage OK, otherwise the failure is reported through onTakingPictureFailed.
                if (this.mStartMode == CameraStartMode.ContactsPhoto || this.storageState.getValue() == StorageState.OK) {
                    LOG.W("HTCCamera", "takePicture() - Block Capture UI");
                    // The UI block taken here is released in closeSelfTimer when a countdown is
                    // cancelled; the capture paths below keep the handle.
                    this.mTakingPictureBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Taking picture", 1);
                    boolean isPhotoMode = this.cameraMode.isValueEquals(CameraMode.Photo);
                    // When focusing already moved to state 3, the capture UI was closed in that
                    // branch, so it is not closed twice.
                    if (isPhotoMode && this.mFocusingState != 3 && !isFastShotToShotMode()) {
                        closeCaptureUI();
                    }
                    this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Starting);
                    // The self timer only applies to photo mode; video snapshots always capture at
                    // once.
                    int countDownSeconds = isPhotoMode ? (int) getProperty(PROPERTY_SELF_TIMER_INTERVAL).getSeconds() : 0;
                    // Face-triggered captures ignore the self timer so they fire at the moment of
                    // detection.
                    if (countDownSeconds > 0 && source.equals("Auto face Capture")) {
                        LOG.W("HTCCamera", "takePicture() - Trigger by FACE_TAKEPICTURE, Ingore SelfTimer");
                        countDownSeconds = 0;
                    }
                    if (countDownSeconds > 0) {
                        // Countdown sounds are loaded once and kept; a non-null
                        // mCountDownSoundHandle marks them as already loaded.
                        if (!(this.mAudioManager == null || this.mCountDownSoundHandle != null)) {
                            if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                                this.mCountDownSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_sound_kddi);
                                this.mCountDownSoundMiddleHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_middle_sound_kddi);
                                this.mCountDownEndSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_end_sound_kddi);
                                this.mCountDownZeroSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.takepicturesound_kddi);
                            } else {
                                this.mCountDownSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_sound);
                                this.mCountDownSoundMiddleHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_middle_sound);
                                this.mCountDownEndSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_end_sound);
                                this.mCountDownZeroSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.takepicturesound);
                            }
                        }
                        // Storage is checked again before the countdown starts, since the picture
                        // is taken only when the timer ends.
                        this.mCameraThread.checkStorageState(true);
                        this.mCountDownTimerHandle = this.mCountDownTimer.startCountDown("HTCCamera takePicture", countDownSeconds, null, null);
                        z = true;
                    } else {
                        if (this.mRotationManager != null) {
                            // Rotation is locked for the duration of the capture; the handle is
                            // kept in mTakingPictureLockHandle.
                            this.mTakingPictureLockHandle = this.mRotationManager.lockRotation("Taking picture", null);
                        }
                        if (isPhotoMode) {
                            // In photo mode the preview is treated as stopped once the capture
                            // begins.
                            resetPreviewState();
                            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
                        }
                        this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.TakingPicture);
                        LOG.V("HTCCamera", "takePicture() - Take picture");
                        this.mCurrentPhotoCaptureHandle = this.mCameraThread.takePicture(true);
                        z = true;
                    }
                } else {
                    onTakingPictureFailed(new CaptureEventArgs(null, CaptureFailedReason.StorageError));
                    z = false;
                }
                return z;
            }
        }
    }

    /**
     * Returns true only when recording may proceed immediately. When focus is in progress and
     * cannot be cancelled, and the capture mode is not split capture, the request is recorded as
     * focusing state 4 with recordingState Starting and false is returned, so the caller must not
     * start the recorder itself.
     */
    public final boolean prepareRecording() {
        if (this.isCaptureDisabled.getValue().booleanValue()) {
            LOG.W("HTCCamera", "prepareRecording() - Capture is disabled");
            return false;
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E("HTCCamera", "prepareRecording() - Activity is pausing");
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E("HTCCamera", "prepareRecording() - Activity is paused");
            return false;
        } else {
            // Recording may only be prepared while no picture is being started or taken, and while
            // recording is Ready, Started or Paused.
            switch (this.takingPictureState.getValue()) {
                case Ready:
                case Preparing:
                    switch (this.recordingState.getValue()) {
                        case Ready:
                        case Started:
                        case Paused:
                            if (this.mStartMode.supportsVideoMode) {
                                // The 4K2K and Full HD checks run in that order; each failure
                                // shows its own overheating toast.
                                if (canTrigger4K2KRecord()) {
                                    if (canTriggerFullHDRecord()) {
                                        if (this.mFocusingState == 1) {
                                            // During an active or paused recording, focus is
                                            // cancelled where the device allows it, and recording
                                            // proceeds.
                                            if (DisplayDevice.canCancelFocus() && (this.recordingState.equals(RecordingState.Started) || this.recordingState.equals(RecordingState.Paused))) {
                                                cancelAutoFocus();
                                                LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                                            } else if (this.mCaptureModeManager == null || !(this.mCaptureModeManager.captureMode.getValue() instanceof SplitCaptureMode)) {
                                                LOG.W("HTCCamera", "Press Capture when focusing - mFocusingState = FOCUSING_PRESS_RECORD");
                                                this.mFocusingState = 4;
                                                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Starting);
                                                closeCaptureUI();
                                                return false;
                                            } else {
                                                if (DisplayDevice.canCancelFocus()) {
                                                    cancelAutoFocus();
                                                }
                                                LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                                            }
                                        }
                                        return true;
                                    }
                                    LOG.W("HTCCamera", "prepareRecording() - Cannot Trigger FullHD video record due to Battery Temperature too high ");
                                    ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                                    if (toastManager != null) {
                                        toastManager.showToast(R.string.unable_to_recprd_at_FullHD_because_your_phone_is_overheating);
                                    } else {
                                        LOG.W("HTCCamera", "triggerRecord() -canTriggerFullHDRecord() is false - No IToastManager interface");
                                    }
                                    return false;
                                }
                                LOG.E("HTCCamera", "prepareRecording() - Cannot Trigger 4K2K video record due to Battery Temperature too high ");
                                ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                                if (toastManager != null) {
                                    toastManager.showToast(R.string.unable_to_record_at_4K_because_your_phone_is_overheating);
                                } else {
                                    LOG.W("HTCCamera", "triggerRecord() -canTrigger4K2KRecord() is false - No IToastManager interface");
                                }
                                return false;
                            }
                            LOG.E("HTCCamera", "prepareRecording() - Cannot record video in current start mode (" + this.mStartMode + ")");
                            return false;
                        default:
                            LOG.E("HTCCamera", "prepareRecording() - Recording state is " + this.recordingState.getValue());
                            return false;
                    }
                default:
                    LOG.E("HTCCamera", "prepareRecording() - Taking picture state is " + this.takingPictureState.getValue());
                    return false;
            }
        }
    }

    public void openCaptureUI() {
        LOG.V("HTCCamera", "openCaptureUI()");
        // The result of setValue is ignored; opening an already open capture UI has no further
        // effect here.
        if (!this.isCaptureUIOpen.setValue(this.mPropertyOwnerKey, Boolean.valueOf(true))) {
        }
    }

    public void closeCaptureUI() {
        LOG.V("HTCCamera", "closeCaptureUI()");
        if (!this.isCaptureUIOpen.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false))) {
        }
    }
    /**
     * Publishes autofocus capability, defaulting both flags to false when no camera thread or
     * controller is available.
     */
    private void checkCameraFocusType() {
        CameraController mCameraController;
        boolean hasAutoFocus = false;
        boolean isContinousAFSupported = false;
        if (this.mCameraThread != null && (mCameraController = this.mCameraThread.getCameraController()) != null) {
            hasAutoFocus = mCameraController.hasAutoFocus();
            isContinousAFSupported = mCameraController.isPictureCAFSupported();
        }
        this.hasAutoFocus.setValue(this.mPropertyOwnerKey, Boolean.valueOf(hasAutoFocus));
        this.isContinuousAFSupported.setValue(this.mPropertyOwnerKey, Boolean.valueOf(isContinousAFSupported));
    }

    /**
     * Looks up View.NAVIGATION_BAR_TRANSIENT by reflection once and caches it in the static field.
     * Returns false when the field cannot be read; the lookup is then tried again on the next call
     * because the cache stays null.
     */
    final boolean checkNavigationBarTransientFlagValue() {
        if (NAVIGATION_BAR_TRANSIENT == null) {
            try {
                NAVIGATION_BAR_TRANSIENT = View.class.getField("NAVIGATION_BAR_TRANSIENT").getInt(null);
            } catch (Exception e) {
                LOG.E("HTCCamera", "checkNavigationBarTransientFlagValue() - Error when get navigation bar flags");
                e.printStackTrace();
                return false;
            }
            LOG.V("HTCCamera", "checkNavigationBarTransientFlagValue() - NAVIGATION_BAR_TRANSIENT: ", String.format("%x", NAVIGATION_BAR_TRANSIENT));
        }
        return true;
    }

    /**
     * Cancels the self-timer countdown and undoes the state set up in takePicture: the picture
     * state goes back to Ready, or to Preparing when the activity is paused; the capture UI
     * reopens; audio focus is released; and the capture UI block is removed.
     */
    public final void closeSelfTimer() {
        LOG.V("HTCCamera", "closeSelfTimer() - start");
        if (!this.isSelfTimerStarted.getValue().booleanValue()) {
            LOG.W("HTCCamera", "Self timer is not started");
            return;
        }
        this.mCountDownTimer.stopCountDown(this.mCountDownTimerHandle);
        if (this.takingPictureState.getValue() == TakingPictureState.Starting) {
            if (this.isActivityPaused.getValue().booleanValue()) {
                this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            } else {
                this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
            }
        }
        openCaptureUI();
        resetAutoCaptureTask();
        if (!(this.mAudioManager == null || !this.mHasAudioFocusForSelfTimer)) {
            this.mAudioManager.abandonAudioFocus();
            this.mHasAudioFocusForSelfTimer = false;
        }
        LOG.W("HTCCamera", "UnBlock Capture UI - close self timer");
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mTakingPictureBlockHandle);
        this.mTakingPictureBlockHandle = null;
        LOG.V("HTCCamera", "closeSelfTimer() - end");
    }

    /**
     * Stops the once-a-second recording time updates; it is safe to call with no handler.
     */
    private void stopRecordingIndicator() {
        LOG.V("HTCCamera", "stopRecordingIndicator()");
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
    }

    public final void triggerRecord() {
        triggerRecord(true);
    }
}
