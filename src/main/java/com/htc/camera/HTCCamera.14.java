package com.htc.camera;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.StorageState;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.property.Property;
import com.htc.camera.ui.IViewfinder;
import java.util.Locale;

public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {
    int mGSensorUsageCounter;
    private boolean mCanGSensorEnabled;

    CameraThread mCameraThread = null;
    private CameraStartMode mStartMode = null;
    // Refreshes the displayed recording time while recording
    private final Runnable mUpdateRecordingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordingTime();
        }
    };
    private StopWatch mRecordingTimer;
    private boolean mIsUIReady = false;
    private long mUpdateCountDuration = 1000L;

    final Object mPropertyOwnerKey = new Object();
    public final Property<Long> elapsedRecordingSeconds;
    public final Property<CameraMode> cameraMode;
    public final Property<TakingPictureState> takingPictureState;
    public final Property<RecordingState> recordingState;
    @Deprecated
    public final Property<Boolean> isPreviewStarting;
    @Deprecated
    public final Property<Boolean> isPreviewStarted;
    public final Property<Boolean> isFirstPreviewFrameReceived;
    public final Property<Boolean> isActivityPaused;
    public final Property<StorageState> storageState;
    public final Property<Boolean> isAutoFocusing;
    private IViewfinder mViewfinder;
    private IAutoFocusController mAutoFocusController;
    CaptureHandle mCurrentVideoCaptureHandle;
    CaptureHandle mCurrentPhotoCaptureHandle;
    private boolean mIsRecordingInPhotoMode;
    public int mFocusingState;
    private IStorageManager mStorageManager;
    private Handle mContiAFDisableHandle;
    private Handle mPauseVideoBubbleToastHandle;
    Handle mTakingPictureLockHandle;
    Handle mTakingPictureBlockHandle;
    private Handle mRecordingLockHandle;
    Handle mRecordingBlockHandle;
    private IBubbleToastManager mBubbleToastManager;

    UIComponentManager mComponentManager;
    CaptureUIBlockManager mCaptureUIBlockManager;
    IUIRotationManager mRotationManager;
    MainHandler mUIHandler;

    public final Rect getPreviewSurfaceHitRect() {
        if (this.mViewfinder != null) {
            return this.mViewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
        }
        return new Rect();
    }

    final void onZoomValueChanged(Integer value) {
    }


    private void onCameraThreadRecordingStateChanged(RecordingState newValue) {
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - Start");
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - RecordingState  : '", newValue, "'");
        // The camera thread's Stopping is mirrored into the UI state only from Started or
        // Starting; other UI states are left unchanged.
        if (newValue.equals(RecordingState.Stopping)) {
            switch (this.recordingState.getValue()) {
                case Started:
                case Starting:
                    this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Stopping);
                    break;
            }
        }
        // Started arriving while the UI state is Pausing means the pause request did not take
        // effect, so the UI returns to Started and is unblocked.
        if (newValue.equals(RecordingState.Started) && this.recordingState.getValue().equals(RecordingState.Pausing)) {
            unblockCaptureUIForRecording();
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
        } else if (newValue.equals(RecordingState.Paused) && this.recordingState.getValue().equals(RecordingState.Pausing)) {
            onVideoRecordingPaused();
        } else if (newValue.equals(RecordingState.Started) && this.recordingState.getValue().equals(RecordingState.Resuming)) {
            onVideoRecordingResumed();
        } else if (newValue.equals(RecordingState.Paused) && this.recordingState.getValue().equals(RecordingState.Resuming)) {
            unblockCaptureUIForRecording();
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
        }
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - end");
    }

    private void onVideoRecordingPaused() {
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
        // The bubble toast manager is looked up lazily on the first pause and cached; if it cannot
        // be found, no pause toast is shown.
        if (this.mBubbleToastManager == null) {
            this.mBubbleToastManager = (IBubbleToastManager) getComponentManager().getComponent(IBubbleToastManager.class);
        }
        if (this.mBubbleToastManager != null) {
            this.mPauseVideoBubbleToastHandle = this.mBubbleToastManager.showBubbleToast(R.string.Video_Recording_Paused);
        }
        if (this.mRecordingTimer != null) {
            if (this.mUIHandler != null) {
                HandlerUtils.removeCallback(this.mUIHandler, this.mUpdateRecordingTimeRunnable);
            }
            this.mRecordingTimer.stop();
        }
        unblockCaptureUIForRecording();
        // The accelerometer is allowed only while paused, and restarted here only if a user still
        // holds a usage count.
        this.mCanGSensorEnabled = true;
        if (this.mGSensorUsageCounter > 0) {
            startAccelerometer();
        }
    }

    private void onVideoRecordingResumed() {
        if (this.mPauseVideoBubbleToastHandle != null) {
            this.mBubbleToastManager.closeBubbleToast(this.mPauseVideoBubbleToastHandle);
        }
        this.mPauseVideoBubbleToastHandle = null;
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
        if (this.mRecordingTimer != null) {
            // Schedules the next tick for the next whole-second boundary of the displayed count.
            // Example: elapsedRecordingSeconds is 4 and the timer stopped at 4300 ms, so the next
            // update runs after (4+1)*1000-4300 = 700 ms.
            long remainMilesecs = ((elapsedRecordingSeconds.getValue() + 1) * 1000) - this.mRecordingTimer.getElapsedMilliSeconds();
            // The timer can already be past the next boundary, so the delay is clamped to run
            // immediately instead of passing a negative delay.
            if (remainMilesecs < 0) {
                remainMilesecs = 0;
            }
            invokeAsync(this.mUpdateRecordingTimeRunnable, remainMilesecs);
            this.mRecordingTimer.start();
        }
        unblockCaptureUIForRecording();
        // Resuming disallows the accelerometer again and stops it regardless of the usage count.
        this.mCanGSensorEnabled = false;
        stopAccelerometer();
    }

    private void onRecordingStopping() {
        LOG.V("HTCCamera", "onRecordingStopping()");
        if (this.mRecordingTimer != null) {
            this.mRecordingTimer.stop();
        }
        if (this.mPauseVideoBubbleToastHandle != null) {
            this.mBubbleToastManager.closeBubbleToast(this.mPauseVideoBubbleToastHandle);
            this.mPauseVideoBubbleToastHandle = null;
        }
    }

    private void onRecordingStarted(CaptureHandle captureHandle) {
        LOG.V("HTCCamera", "onRecordingStarted() - Start");
        LOG.V("HTCCamera", "onRecordingStarted() - Capture handle : '", captureHandle.name, "'");
        // Events for a handle other than the current video capture are stale and ignored.
        if (this.mCurrentVideoCaptureHandle != captureHandle) {
            LOG.E("HTCCamera", "onRecordingStarted() - Invalid handle, current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
        } else if (this.recordingState.getValue() != RecordingState.Starting) {
            LOG.W("HTCCamera", "onRecordingStarted() - current state is " + this.recordingState.getValue());
        } else {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
            // The timer restarts from zero before the first time update, so elapsed seconds begins
            // at zero.
            this.mRecordingTimer.restart();
            updateRecordingTime();
            if (!isSlowMotionMode()) {
                ICaptureResolutionManager captureResolutionManager = (ICaptureResolutionManager) this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                if (captureResolutionManager != null) {
                    Resolution resolution = (Resolution) captureResolutionManager.videoResolution.getValue();
                    if (resolution != null && resolution.isMmsVideo()) {
                        ToastComponent toastComponent = (ToastComponent) this.mComponentManager.getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            // The max file size is shown divided by 1024, with the unit string
                            // appended.
                            toastComponent.showToast(String.format(Locale.US, getString(R.string.mms_recording_limit_size), String.format(Locale.US, "%d %s", Long.valueOf(captureResolutionManager.maxVideoFileSize.getValue().longValue() / 1024), getString(R.string.limit_size_unit))));
                        } else {
                            LOG.E("HTCCamera", "onRecordingStarted() - No IToastManager interface");
                        }
                    }
                } else {
                    LOG.E("HTCCamera", "onRecordingStarted() - No ICaptureResolutionManager interface");
                }
            }
            LOG.V("HTCCamera", "onRecordingStarted() - End");
        }
    }


    private void onTakingPictureStateChanged(TakingPictureState newValue) {
        switch (newValue) {
            case TakingPicture:
                // The capture UI is reopened during capture only in fast shot-to-shot mode;
                // otherwise it stays closed until later handling.
                if (isFastShotToShotMode()) {
                    openCaptureUI();
                    return;
                }
                return;
            case Processing:
                closeCaptureUI();
                return;
            default:
                return;
        }
    }


    private void onTakingPictureFailed(CaptureEventArgs captureEventArgs) {
        LOG.W("HTCCamera", "onTakingPictureFailed() - Start");
        LOG.W("HTCCamera", "onTakingPictureFailed() - Handle : '" + (captureEventArgs.captureHandle != null ? captureEventArgs.captureHandle.name : "null") + "'");
        LOG.W("HTCCamera", "onTakingPictureFailed() - Reason : " + captureEventArgs.failedReason);
        // Failures for a photo handle that is no longer current are ignored, so the current
        // capture's state is not touched.
        if (this.mCurrentPhotoCaptureHandle != captureEventArgs.captureHandle) {
            LOG.E("HTCCamera", "onTakingPictureFailed() - Invalid handle");
            LOG.E("HTCCamera", "onTakingPictureFailed() - Current handle : '" + (this.mCurrentPhotoCaptureHandle != null ? this.mCurrentPhotoCaptureHandle.name : "null") + "'");
            return;
        }
        // The handle is cleared before any state change, so a repeated failure event for it is
        // treated as invalid.
        this.mCurrentPhotoCaptureHandle = null;
        // While paused, only the property state is reset; toasts, unblocking and preview restarts
        // are skipped. A pending video stop is still completed here.
        if (this.isActivityPaused.getValue()) {
            if (this.recordingState.isValueEquals(RecordingState.Stopping)) {
                completeRecording(this.mCurrentVideoCaptureHandle);
            }
            LOG.W("HTCCamera", "onTakingPictureFailed() - isActivityPaused = true");
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            return;
        }
        boolean isRecordingStopped = false;
        boolean isRecordingActive = false;
        // A photo taken during recording must not restart the preview; Stopping and Reviewing also
        // mean the recording still has to be completed below.
        switch (this.recordingState.getValue()) {
            case Started:
                isRecordingActive = true;
                break;
            case Stopping:
            case Reviewing:
                isRecordingActive = true;
                isRecordingStopped = true;
                break;
        }
        // restartPreview() runs only when no recording is active; if it returns false, the picture
        // state goes to Ready.
        if (!isRecordingActive && restartPreview()) {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
        } else {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
        }
        Integer failedReasonStringId = null;
        switch (captureEventArgs.failedReason) {
            case ImageQueueIsFull:
                failedReasonStringId = R.string.image_queue_is_full;
                break;
            case LowInternalDataSpace:
                // Looks up a platform string resource by name at run time from the android
                // package.
                failedReasonStringId = Integer.valueOf(Resources.getSystem().getIdentifier("low_internal_storage_view_text", "string", "android"));
                break;
            case StorageError:
                showStorageToast();
                break;
        }
        if (failedReasonStringId != null) {
            ToastComponent toastComponent = (ToastComponent) this.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(failedReasonStringId.intValue());
            } else {
                LOG.W("HTCCamera", "onTakingPictureFailed() - No IToastManager interface");
            }
        }
        // Releases the capture block and rotation lock taken for this picture; handles are nulled
        // so they are not released twice.
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mTakingPictureBlockHandle);
        this.mTakingPictureBlockHandle = null;
        if (this.mRotationManager != null) {
            this.mRotationManager.unlockRotation(this.mTakingPictureLockHandle);
            this.mTakingPictureLockHandle = null;
        }
        if (!isRecordingActive) {
            openCaptureUI();
        } else if (isRecordingStopped) {
            resetPreviewState();
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            completeRecording(this.mCurrentVideoCaptureHandle);
        }
        resetAutoCaptureTask();
        LOG.W("HTCCamera", "onTakingPictureFailed() - End");
    }

    private void onRecordingFailed(CaptureEventArgs captureEventArgs) {
        LOG.W("HTCCamera", "onRecordingFailed() - Start");
        LOG.W("HTCCamera", "onRecordingFailed() - Handle : '" + (captureEventArgs.captureHandle != null ? captureEventArgs.captureHandle.name : "null") + "'");
        LOG.W("HTCCamera", "onRecordingFailed() - Reason : " + captureEventArgs.failedReason);
        // Failures for a video handle that is no longer current are ignored.
        if (this.mCurrentVideoCaptureHandle != captureEventArgs.captureHandle) {
            LOG.E("HTCCamera", "onRecordingFailed() - Invalid handle");
            LOG.E("HTCCamera", "onRecordingFailed() - Current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
            return;
        }
        this.mCurrentVideoCaptureHandle = null;
        // -1 marks that no recording time is shown.
        this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(-1));
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
        // While paused, only the recording state is reset; UI, toasts and mode switching are
        // skipped.
        if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.W("HTCCamera", "onRecordingFailed() - isActivityPaused = true");
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
            return;
        }
        ToastComponent toastComponent;
        switch (captureEventArgs.failedReason) {
            case DurationTooShort:
                toastComponent = (ToastComponent) this.mComponentManager.getComponent(ToastComponent.class);
                if (toastComponent != null) {
                    toastComponent.showToast(R.string.saveing_video_failed_invalid_content);
                    break;
                } else {
                    LOG.W("HTCCamera", "onRecordingFailed() - No IToastManager interface");
                    break;
                }
            case LowInternalDataSpace:
                toastComponent = (ToastComponent) this.mComponentManager.getComponent(ToastComponent.class);
                if (toastComponent != null) {
                    toastComponent.showToast(Resources.getSystem().getIdentifier("low_internal_storage_view_text", "string", "android"));
                    break;
                } else {
                    LOG.W("HTCCamera", "onRecordingFailed() - No IToastManager interface");
                    break;
                }
            case StorageError:
                showStorageToast();
                break;
        }
        // This compares the Property object itself with an enum value, not its current value.
        if (this.recordingState.equals(RecordingState.Started) || this.recordingState.equals(RecordingState.Stopping)) {
            LOG.W("HTCCamera", "onRecordingFailed() - failed to stop recording after recording started, reset preview related properties");
            resetPreviewState();
            this.isPreviewStarting.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        }
        this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mRecordingBlockHandle);
        this.mRecordingBlockHandle = null;
        if (this.mRotationManager != null) {
            this.mRotationManager.unlockRotation(this.mRecordingLockHandle);
            this.mRecordingLockHandle = null;
        }
        openCaptureUI();
        // Continuous auto-focus is re-enabled only if this class holds the handle that disabled
        // it; the handle is then cleared.
        if (this.mContiAFDisableHandle != null && this.mAutoFocusController != null) {
            LOG.W("HTCCamera", "onRecordingFailed() - Enable continuous auto-focus");
            this.mAutoFocusController.enableContinuousAutoFocus(this.mContiAFDisableHandle);
            this.mContiAFDisableHandle = null;
        }
        // This compares the Property object itself with an enum value, not its current value.
        if (this.cameraMode.equals(CameraMode.Video)) {
            if (this.mIsRecordingInPhotoMode) {
                LOG.W("HTCCamera", "onRecordingFailed() - Switch back to photo mode");
                this.mIsRecordingInPhotoMode = false;
                // Preview is restarted in photo mode only if the mode switch succeeded.
                if (switchMode(null, CameraMode.Photo)) {
                    startPreview(null);
                } else {
                    LOG.E("HTCCamera", "onRecordingFailed() - Fail to switch mode");
                }
            } else {
                LOG.W("HTCCamera", "onRecordingFailed() - Switch back to video mode");
                startPreview(null);
            }
        }
        LOG.W("HTCCamera", "onRecordingFailed() - end");
    }

    private void onRecordingStopped(CaptureHandle captureHandle) {
        LOG.V("HTCCamera", "onRecordingStopped() - Start");
        LOG.V("HTCCamera", "onRecordingStopped() - Capture handle : '", captureHandle.name, "'");
        // Stop events for a handle that is not current are ignored.
        if (this.mCurrentVideoCaptureHandle != captureHandle) {
            LOG.E("HTCCamera", "onRecordingStopped() - Invalid handle, current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
            return;
        }
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
        switch (this.recordingState.getValue()) {
            case Started:
            case Starting:
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Stopping);
                break;
            default:
                break;
        }
        boolean hasTakingPictureFailed = false;
        if (this.isAutoFocusing.getValue().booleanValue()) {
            LOG.W("HTCCamera", "onRecordingStopped() - Clear focus state");
            // A focus in progress is cancelled when recording stops, with the focusing state reset
            // to 1 first.
            this.mFocusingState = 1;
            cancelAutoFocus();
        }
        // A picture still Starting when recording stops is failed here. That path already
        // completes the recording, so completeRecording is skipped below to avoid running it
        // twice.
        if (this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
            onTakingPictureFailed(new CaptureEventArgs(this.mCurrentPhotoCaptureHandle, CaptureFailedReason.InvalidState));
            hasTakingPictureFailed = true;
        }
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mRecordingBlockHandle);
        this.mRecordingBlockHandle = null;
        this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(-1));
        resetScreenSaveTimer();
        resetPreviewState();
        this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        if (needsActionScreen()) {
            closeCaptureUI();
        }
        if (!hasTakingPictureFailed) {
            completeRecording(captureHandle);
        }
        LOG.V("HTCCamera", "onRecordingStopped() - End");
    }

    final void onRecordingLimitStateChanged(RecordingLimitState reason) {
        LOG.V("HTCCamera", "onRecordingLimitStateChanged(", reason, ")");
        // 0 means no toast; reasons other than the two handled cases leave it 0.
        int resourceId = 0;
        switch (reason) {
            case FileSystemLimitReached:
                resourceId = R.string.mass_storage_fs_max_file_reach;
                break;
            case StorageSpaceLimitReached:
                // Anything not classed as internal storage gets the general not-enough-space text.
                if (StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL) {
                    resourceId = R.string.not_enough_space;
                } else {
                    resourceId = R.string.not_enough_phone_storage;
                }
                break;
        }
        if (resourceId != 0) {
            ToastComponent toastComponent = (ToastComponent) this.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(resourceId);
            } else {
                LOG.W("HTCCamera", "onRecordingLimitStateChanged() - No IToastManager interface");
            }
        }
    }

    final void updateRecordingTime() {
        LOG.V("HTCCamera", "updateRecordingTime() - start");
        if (!this.mIsUIReady) {
            LOG.V("HTCCamera", "updateRecordingTime() - mIsUIReady = false");
        } else if (this.recordingState.getValue() == RecordingState.Started || this.recordingState.getValue() == RecordingState.Pausing) {
            long milliSecondDiff = this.mRecordingTimer.getElapsedMilliSeconds();
            long seconds = milliSecondDiff / 1000;
            // Delay until the next whole second. Example: 2350 ms elapsed gives seconds = 2 and a
            // delay of 1000 - 350 = 650 ms, which the clamp below raises to 800.
            this.mUpdateCountDuration = 1000 - (milliSecondDiff - (seconds * 1000));
            // Keeps ticks between 800 and 1000 ms, so a late tick never schedules a near-zero
            // repost and updates never drift beyond one second.
            if (this.mUpdateCountDuration < 800) {
                this.mUpdateCountDuration = 800;
            } else if (this.mUpdateCountDuration > 1000) {
                this.mUpdateCountDuration = 1000;
            }
            // The capture UI stays blocked until at least one full second has been recorded; the
            // block handle is released only once and then nulled so it is not unblocked twice.
            if (seconds >= 1L && mRecordingBlockHandle != null) {
                LOG.W("HTCCamera", "UnBlock Capture UI - start recorder, unblock time = " + seconds);
                mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
                mRecordingBlockHandle = null;
            }
            this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(seconds));
            HandlerUtils.removeMessage(this.mUIHandler, 36);
            Duration maxDuration;
            ICaptureResolutionManager resolutionManager = (ICaptureResolutionManager) this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
            if (resolutionManager != null) {
                maxDuration = resolutionManager.maxVideoDuration.getValue();
            } else {
                maxDuration = Duration.INFINITE;
            }

            // With an infinite limit, Long.MAX_VALUE keeps remainingSeconds positive so the
            // timeout test below never fires.
            long remainingSeconds = maxDuration.isInfinite() ? Long.MAX_VALUE : maxDuration.getSeconds() - seconds;
            boolean isTimeout = false;
            // At zero seconds no timeout is declared even if the limit is zero or negative, so the
            // first tick always reschedules.
            if (seconds != 0 && remainingSeconds <= 0) {
                isTimeout = true;
            }
            // On timeout no further tick is posted, so the displayed time freezes at the limit.
            if (isTimeout) {
                LOG.W("HTCCamera", "updateRecordingTime() - Timeout");
            } else {
                if (this.mUIHandler != null) {
                    // Removes any pending tick before posting, so only one update runnable is
                    // queued at a time.
                    HandlerUtils.removeCallback(this.mUIHandler, this.mUpdateRecordingTimeRunnable);
                }
                invokeAsync(this.mUpdateRecordingTimeRunnable, this.mUpdateCountDuration);
            }
            LOG.V("HTCCamera", "updateRecordingTime() - end");
        } else {
            LOG.V("HTCCamera", "updateRecordingTime() - isRecording = false");
        }
    }

    public final void notifyProcessingTakenPictures() {
        threadAccessCheck();
        // The Processing state can only be entered from TakingPicture; other states are logged and
        // left unchanged.
        if (this.takingPictureState.getValue() != TakingPictureState.TakingPicture) {
            LOG.E("HTCCamera", "notifyProcessingTakenPictures() - current state : " + this.takingPictureState.getValue());
        } else {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Processing);
        }
    }

    private void onStorageStateChanged(StorageState valueToSet) {
        LOG.W("HTCCamera", "onStorageStateChanged(" + valueToSet + ")");
        // setValue returns true only when the value changed, so repeated identical storage states
        // produce no toasts or closings.
        if (this.storageState.setValue(this.mPropertyOwnerKey, valueToSet)) {
            switch (valueToSet) {
                case NoStorage:
                case Unknown:
                    LOG.W("HTCCamera", "onStorageStateChanged() - Close action screen");
                    closeActionScreen();
                    break;
            }
            showStorageToast();
            // The self-timer is closed on any storage problem, except when started in
            // ContactsPhoto mode.
            if (valueToSet != StorageState.OK && this.mStartMode != CameraStartMode.ContactsPhoto) {
                LOG.W("HTCCamera", "onStorageStateChanged() - Close self-timer");
                closeSelfTimer();
            }
        }
    }

    private void onPreviewStopped() {
        LOG.V("HTCCamera", "onPreviewStopped() - start");
        // Only Ready states fall back to Preparing; capture states already in progress are left as
        // they are.
        if (this.takingPictureState.isValueEquals(TakingPictureState.Ready)) {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
        }
        if (this.recordingState.isValueEquals(RecordingState.Ready)) {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
        }
        this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        LOG.V("HTCCamera", "onPreviewStopped() - end");
    }

}
