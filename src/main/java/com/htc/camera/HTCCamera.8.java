package com.htc.camera;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.event.Event;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;

public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost
, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS;
    public static final EventKey<EventArgs> EVENT_SELF_FINISHING;
    static {
        PROPERTY_SETTINGS = new PropertyKey<CameraSettings>("Settings", CameraSettings.class, HTCCamera.class, 2, null);
        EVENT_SELF_FINISHING = new EventKey<EventArgs>("SelfFinishing", EventArgs.class, HTCCamera.class);
    } 

    IAudioManager mAudioManager;
    private IAutoFocusController mAutoFocusController;
    private boolean mCanGSensorEnabled;
    CaptureUIBlockManager mCaptureUIBlockManager;
    UIComponentManager mComponentManager;
    private Handle mContiAFDisableHandle;
    CaptureHandle mCurrentVideoCaptureHandle;
    int mGSensorUsageCounter;
    private boolean mHasAudioFocusForVideo;
    private boolean mIsRecordingInPhotoMode;
    Handle mRecordingBlockHandle;
    private Handle mRecordingLockHandle;
    IUIRotationManager mRotationManager;
    private boolean mHTCCameraHasAllPermission = false;
    CameraThread mCameraThread = null;
    final Object mPropertyOwnerKey = new Object();
    private View mScreensave;
    private boolean mIdle;
    private boolean mIsSipExist;
    public int mFocusingState;
    MainHandler mUIHandler;
    private boolean mIsBackQuit;
    public final Property<CameraMode> cameraMode;
    public final Property<Boolean> hasDialog;
    public final Property<Boolean> hasPopupBubble;
    public final Property<Boolean> isCaptureDisabled;
    public final Property<Boolean> isCaptureUIBlocked;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<RecordingState> recordingState;
    public final Property<UIRotation> rotation;
    public final Property<StorageState> storageState;
    public final Property<Boolean> isContinuousAFSupported;
    public final Event<KeyEventArgs> keyDownEvent;
    public final Event<KeyEventArgs> keyUpEvent;

    public final void triggerRecord(boolean isCapturingSnapshot) {
        LOG.V("HTCCamera", "triggerRecord() - start");
        if (isCaptureUIBlocked.getValue())  {
            LOG.W("HTCCamera", "triggerRecord() - end, UI Block !!!");
        } else if (isActionScreenOpen()) {
            LOG.W("HTCCamera", "triggerRecord() - end, action screen open !!!");
        } else if(!canTrigger4K2KRecord()) {
            LOG.W("HTCCamera", "triggerRecord() - end, battery overheat for 4K2K video");
            ToastComponent toastManager = mComponentManager.getComponent(ToastComponent.class);
            if(toastManager != null) {
                toastManager.showToast(R.string.unable_to_record_at_4K_because_your_phone_is_overheating);
            } else {
                LOG.W("HTCCamera", "triggerRecord() -canTrigger4K2KRecord() is false - No IToastManager interface");
            }
        } else if(!canTriggerFullHDRecord()) {
            LOG.W("HTCCamera", "triggerRecord() - end, battery overheat for FULLHD video");
            ToastComponent toastManager = mComponentManager.getComponent(ToastComponent.class);
            if(toastManager != null) {
                toastManager.showToast(R.string.unable_to_recprd_at_FullHD_because_your_phone_is_overheating);
            } else {
                LOG.W("HTCCamera", "triggerRecord() -canTriggerFullHDRecord() is false - No IToastManager interface");
            }
        } else {
            switch (recordingState.getValue()) {
            case Ready:
                boolean captureDisabled = isCaptureDisabled.getValue();
                if(captureDisabled) {
                    LOG.W("HTCCamera", "triggerRecord() - Capture is disabled");
                    return;
                }
            // Falls through from Ready once capture is enabled; Starting is also re-entered after
            // a mode switch sets it, so the second pass actually starts the recorder.
            case Starting:
                // The rotation lock is taken once per recording; a non-null handle means an
                // earlier pass already locked it.
                if(mRecordingLockHandle == null) {
                    LOG.W("HTCCamera", "triggerRecord() - Lock rotation");
                    if (mRotationManager != null) {
                        Resolution resolution;
                        ICaptureResolutionManager resolutionManager = mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);

                        if (resolutionManager != null) {
                            resolution = resolutionManager.videoResolution.getValue();
                        }

                        // Without a resolution manager, or when icons cannot rotate, rotation is
                        // locked to Landscape; otherwise null is passed as the lock target.
                        UIRotation lockRota = (resolutionManager == null) ? UIRotation.Landscape : (!DisplayDevice.supportIconRotate() ? UIRotation.Landscape : null);
                        mRecordingLockHandle = mRotationManager.lockRotation("Recording", lockRota);
                    }
                }

                // The flag keeps focus from being requested twice when this path runs again after
                // a mode switch.
                if(FeatureConfig.requestAudioFocusWhileRecording() && !mHasAudioFocusForVideo && mAudioManager != null) {
                    mAudioManager.requestAudioFocus(1);
                    mHasAudioFocusForVideo = true;
                    LOG.V("HTCCamera", "triggerRecord() - Request audio focus for video");
                }

                // switch camera mode if is not in video mode
                if (!cameraMode.isValueEquals(CameraMode.Video)) {
                    LOG.W("HTCCamera", "triggerRecord() - Switch to video mode");
                    boolean bTo = switchMode(CameraMode.Video);
                    if (!bTo) {
                        // On a failed switch, audio focus taken above is released unless the
                        // device keeps focus for the whole of video mode.
                        if(mHasAudioFocusForVideo && !FeatureConfig.requestAudioFocusInVideoMode()) {
                            if (mAudioManager != null) {
                                mAudioManager.abandonAudioFocus();
                            }
                            mHasAudioFocusForVideo = false;
                            LOG.W("HTCCamera", "triggerRecord() - Abandon audio focus for video");
                        }
                        onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.Unknown));
                        return;
                    }
                    // Marks that recording began from photo mode.
                    mIsRecordingInPhotoMode = true;
                    recordingState.setValue(mPropertyOwnerKey, RecordingState.Starting);
                    return;
                }

                LOG.I("[ANALYTIC_com.htc.camera]", "[press_jogball]recording");

                // Each check below stops before the UI is blocked or the state moves past its
                // current value, so a refusal leaves nothing to undo.
                if(hasDialog.getValue() || hasPopupBubble.getValue()) {
                    onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.HasPopupOrDialog));
                    return;
                }

                if (storageState.getValue() != StorageState.OK) {
                    onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.StorageError));
                    return;
                }

                if(isPowerWarning()) {
                    LOG.W("HTCCamera", "triggerRecord() - end, PowerWarning !!!");
                    return;
                }

                // From here the order matters: the UI is blocked and the state set to Starting
                // before the recorder is asked to start, so no second trigger can slip in while it
                // starts.
                setBlockPowerWarning(true);
                LOG.W("HTCCamera", "Block Capture UI - Start Recorder");
                blockCaptureUIForRecording("Start recording");
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Starting);
                boolean disableContinuousAutoFocus = isContinuousAFSupported.getValue()
                        && getProperty(PROPERTY_SETTINGS).lockFocusInVideo.getValue();
                if (disableContinuousAutoFocus) {
                    LOG.W("HTCCamera", "triggerRecord() - Disable continuous auto-focus for recording");
                    if(mAutoFocusController != null) {
                        // An older disable handle is handed back first so only one continuous-AF
                        // disable is held at a time.
                        if(mContiAFDisableHandle != null) {
                            mAutoFocusController.enableContinuousAutoFocus(mContiAFDisableHandle);
                        }
                        mContiAFDisableHandle = mAutoFocusController.disableContinuousAutoFocus();
                    }
                }

                mCurrentVideoCaptureHandle = mCameraThread.startVideoRecording();
                closeCaptureUI();
                // The G-sensor stays off while recording; the Started/Paused branch turns it back
                // on.
                mCanGSensorEnabled = false;
                stopAccelerometer();
                break;
            case Started:
            case Paused:
                // Stopping is also refused while capture is disabled.
                boolean isCaptureDisable = isCaptureDisabled.getValue();
                if(isCaptureDisable) {
                    LOG.W("HTCCamera", "triggerRecord() - Capture is disabled");
                    return;
                }

                LOG.I("[ANALYTIC_com.htc.camera]", "[press_jogball]stop_record");
                // The state moves to Stopping and the UI is blocked before the stop request, for
                // the same reason as on start.
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Stopping);
                LOG.W("HTCCamera", "Block Capture UI - Stop Recorder");
                blockCaptureUIForRecording("Stop recording");
                mCameraThread.stopVideoRecording(mCurrentVideoCaptureHandle, isCapturingSnapshot, false);


                stopRecordingIndicator();
                mCanGSensorEnabled = true;

                // The accelerometer restarts only if some user still holds a count on it.
                if(mGSensorUsageCounter > 0) {
                    startAccelerometer();
                }
                break;
            // Transitional states such as Starting via Stopping, Pausing or Resuming are ignored.
            default:
                LOG.W("HTCCamera", "triggerRecord() - current state is " + recordingState.getValue());
                break;
            }
            LOG.V("HTCCamera", "triggerRecord() - end");
        }
    }

    public final void pauseVideoRecord() {
        // Pausing is allowed only from Started and while the capture UI is not blocked.
        if(!recordingState.equals(RecordingState.Started)) {
            LOG.W("HTCCamera", "pauseVideoRecord() - recordingState is not Started");
            return;
        }

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "pauseVideoRecord() - CaptureUI is Blocked");
            return;
        }

        // The state is set before the thread call so the UI reflects Pausing at once.
        recordingState.setValue(mPropertyOwnerKey, RecordingState.Pausing);
        if (mCameraThread != null) {
            mCameraThread.pauseVideoRecording();
        }
        // the blocking action that is required by pauseVideoRecording() should put here
        blockCaptureUIForRecording("Pausing recording");
    }

    public final void resumeVideoRecord() {
        // Resuming is allowed only from Paused and while the capture UI is not blocked.
        if(!recordingState.equals(RecordingState.Paused)) {
            LOG.W("HTCCamera", "resumeVideoRecord() - recordingState is not Paused");
            return;
        }

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "pauseVideoRecord() - CaptureUI is Blocked");
            return;
        }

        recordingState.setValue(mPropertyOwnerKey, RecordingState.Resuming);
        if(mCameraThread != null) {
            mCameraThread.resumeVideoRecording();
        }
        // the blocking action that is required by resumeVideoRecording() should put here
        blockCaptureUIForRecording("Resuming recording");
    }
    
    /**
     * Only one recording block is held at a time; a second call while one is held keeps the first
     * reason and handle.
     */
    private void blockCaptureUIForRecording(String reason) {
        if (mRecordingBlockHandle == null) {
            mRecordingBlockHandle = mCaptureUIBlockManager.blockCaptureUI(reason, 1);
        }
    }
    
    /**
     * Safe to call more than once; the handle is cleared so the next block can be taken.
     */
    private void unblockCaptureUIForRecording() {
        if (mRecordingBlockHandle != null) {
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Listeners get first chance at the key; a handled key is consumed here.
        KeyEventArgs args = new KeyEventArgs(event);
        keyDownEvent.raise(this, args);
        if(args.isHandled()) {
            return true;
        }

        // camera and F1 key presses are consumed without further handling
        if(event.getKeyCode() == KeyEvent.KEYCODE_CAMERA || event.getKeyCode() == KeyEvent.KEYCODE_F1) {
            return true;
        }

        // focusing state 1: focusing is running
        if((mFocusingState == 1) 
                && ( keyCode == KeyEvent.KEYCODE_CAMERA 
                || keyCode == KeyEvent.KEYCODE_F1 
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
                || keyCode == KeyEvent.KEYCODE_ENTER 
                || keyCode == KeyEvent.KEYCODE_BACK)) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first press (repeat count 0) cancels focus, so a held back key does not
                // cancel repeatedly.
                if(DisplayDevice.canCancelFocus() && event.getRepeatCount() < 1) { // only process repeat 0 event
                    cancelAutoFocus();
                    LOG.W("HTCCamera", "UnBlock Capture UI - press back key and cancel focus");
                }
            } else {
                if(keyCode == KeyEvent.KEYCODE_CAMERA 
                        || keyCode == KeyEvent.KEYCODE_F1) {
                    if (event.getRepeatCount() > 0) {
                        return true;
                    }
                }
                // When focus cannot be cancelled, or no recording is running, the press is queued
                // as state 3 and acted on after focusing ends.
                if(!DisplayDevice.canCancelFocus() || (recordingState.getValue() != RecordingState.Started)) {
                    LOG.W("HTCCamera", "Press Capture when focusing - mFocusingState = FOCUSING_PRESS_CAPTURE");
                    mFocusingState = 3;
                    closeCaptureUI();
                    return true;
                } else {
                    cancelAutoFocus();
                    LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                }
            }
        }

        // While the capture UI is blocked every remaining key is swallowed.
        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "onKeyDown - UI Block !!!" + keyCode);
            return true;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back first stops a running or paused recording, then closes a self timer, and only
            // then arms quitting.
            if (recordingState.equals(RecordingState.Started)
                    || recordingState.equals(RecordingState.Paused)) {
                LOG.V("HTCCamera", "Press back key to stop video recording");
                triggerRecord();
                return true;
            } else if(isSelfTimerStarted.getValue()) {
                closeSelfTimer();
                return true;
            } else if (event.getRepeatCount() >= 1) {
            } else if(!isServiceMode()) {
                // The quit is only armed here; onKeyUp finishes it if the press was not cancelled.
                mIsBackQuit = true;
            }
            break;
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_F1:
            // Held camera/F1 keys are ignored; a first press falls through to the center/enter
            // handling.
            if (event.getRepeatCount() > 0) {
                return true;
            }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // While idle the key only wakes the camera and never captures.
            if(mIdle) {
                // UI not wake up, the action of this key is active camera
                if(mScreensave != null && mScreensave.getVisibility() == View.VISIBLE) {
                    LOG.V("HTCCamera", "screen save mode -- action key pressed so activate camera");
                    activate();
                }
                LOG.W("HTCCamera", "save screen - block capture key");
                return true;
            }
            // UI wake up
            if(isSelfTimerStarted.getValue()) {
                closeSelfTimer();
                return true;
            }
            if(mIsSipExist) {
                LOG.I("HTCCamera", "SIP is shown, not handle center button");
                return true;
            }
            if (cameraMode.getValue() == CameraMode.Photo) {
                LOG.V("HTCCamera", "Press center button to take picture");
            } else {
                LOG.V("HTCCamera", "Press center button to start video recording");
                triggerRecord();
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys are consumed whenever they are mapped to a camera action.
            if (!getProperty(PROPERTY_SETTINGS).volumeKeyControlType.equals(VolumeKeyType.None)) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (event.getRepeatCount() > 0) {
                return true;
            }

            if(mCameraThread == null) {
                LOG.W("HTCCamera", "!! Menu Key block !! - mCameraThread = null");
                return true;
            }
            // The menu key is consumed in every case here; these checks only choose the log line.
            if(isCaptureUIBlocked.getValue() || (recordingState.getValue() != RecordingState.Ready) || mIdle || isActionScreenOpen()) {
                LOG.W("HTCCamera", "!! Menu Key block !!");
                return true;
            }
            return true;
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyEventArgs args = new KeyEventArgs(event);
        keyUpEvent.raise(this, args);
        if(args.isHandled()) {
            LOG.V("HTCCamera", "KeyUp event is handled by event handler");
            return true;
        }

        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only a first back release can finish the activity, and only after a matching armed,
            // uncancelled press.
            if (event.getRepeatCount() < 1) {
                if (mIsBackQuit && !event.isCanceled()) {
                    raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
                }
                mIsBackQuit = false;
                return super.onKeyUp(keyCode, event);
            }
            break;
        default:
            break;
        }
        // Any other key release disarms a pending back quit.
        mIsBackQuit = false;

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "onKeyUp - UI Block !!!" + keyCode);
            return true;
        }

        switch(keyCode) {
        case KeyEvent.KEYCODE_MENU:
            return true;
        default:
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly so back still
        // leaves the screen.
        try {
            super.onBackPressed();
        } catch(Exception e) {
            LOG.W("HTCCamera",e + " onBackPressed - direct call finish()!");
            finish();
        }
    }

    final void unlock2A() {
        LOG.V("HTCCamera", "unlock2A()");
        // A pending message 10108 is dropped before unlocking so it cannot act after the locks are
        // gone.
        HandlerUtils.removeMessage(mUIHandler, 10108);

        if(mAutoFocusController != null) {
            // Both handles are cleared even when the controller is missing, so a later lock starts
            // clean.
            mAutoFocusController.unlockAutoFocus(m_FocusLockHandle);
        }
        m_FocusLockHandle = null;

        IImageSettingsController settingsController = getComponentManager().getComponent(IImageSettingsController.class);
        if(settingsController != null) {
            settingsController.unlockAutoExposure(m_AecLockHandle);
        }
        m_AecLockHandle = null;
    }

    /**
     * Locks focus and exposure together for a long touch; unlock2A releases both.
     */
    private void lock2A () {
        LOG.V("HTCCamera", "lock2A()");
        if(mAutoFocusController != null) {
            m_FocusLockHandle = mAutoFocusController.lockAutoFocus("Long touch Focus");
        }

        IImageSettingsController settingsController = getComponentManager().getComponent(IImageSettingsController.class);
        if(settingsController != null) {
            m_AecLockHandle = settingsController.lockAutoExposure("Long touch Focus");
        }
    }

    private Handle m_FocusLockHandle;
    private Handle m_AecLockHandle;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until all permissions are granted, touches go to the default Activity handling only.
        if (!mHTCCameraHasAllPermission) {
            return super.onTouchEvent(ev);
        }
        return handleTouchEvent(ev);
    }

}
