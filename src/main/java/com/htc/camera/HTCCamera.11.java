package com.htc.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.base.BasePropertyChangedListener;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.Profiler;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;

public abstract class HTCCamera extends Activity implements IBaseObject, BasePropertyChangedListener, ComponentHost, AsyncInvoker, PropertyChangedListener
{

    public final Property<TakingPictureState> takingPictureState;
    
    public final Property<RecordingState> recordingState;
    
    public final Property<float[]> accelerometerValues;
    
    public final Property<Boolean> isAccelerometerStarted;
    
    public final Property<Integer> zoomValue;
    
    public final Property<Range<Integer>> zoomRange;
    
    public final Property<Boolean> isZoomLocked;
    
    public final Property<String> lastTakingPictureTriggerSource;
    public final Property<Boolean> isActivityPaused;
    public final Property<CameraMode> cameraMode;
    public final Property<CameraType> cameraType;
    
    private static boolean mIsSelfPortraitTask = false;
    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<CameraPreviewState>(
            "CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    
    
    /**
     * @value Type: {@link CameraSettings}
     * 
     */
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<CameraSettings>("Settings",
            CameraSettings.class, HTCCamera.class, 2, null);
    
    
    CaptureUIBlocker mCaptureUIBlockManager;
    final static String TAG = "HTCCamera";
    UIComponentManager mComponentManager;
    Handle mRecordingBlockHandle;
    IUIRotationManager mRotationManager;
    Handle mTakingPictureBlockHandle;
    Handle mTakingPictureLockHandle;
    private ActionScreen mActionScreen;
    private int mActionScreenDisableCounter;
    private IAutoFocusController mAutoFocusController;
    private boolean mIsRecordingInPhotoMode;
    private boolean mIsStorageSlotLocked;
    private Thread mMainThread;
    private Long mPendingTakingPictureStartTime;
    private Handle mRecordingLockHandle;
    private BackgroundWorker mSharedBackgroundWorker;
    private CameraStartMode mStartMode;
    private volatile Handle mTakePictureEndProfTimer;
    private volatile Handle mTakePictureStartProfTimer;
    
    CaptureHandle mCurrentPhotoCaptureHandle;
    CaptureHandle mCurrentVideoCaptureHandle;
    
    private SessionHandle mPreparedActionScreenSessionHandle;
    private SessionHandle mSessionHandle = new SessionHandle();
    
    final Object mPropertyOwnerKey = new Object();
    private int mZoomLockCounter;
    private Handle mContiAFDisableHandle;
    private IEffectManager mEffectManager;
    CameraThread mCameraThread = null;
    private boolean mIdle;
    private boolean mActivityOnPause;
    private IntentManager mIntentManager;
    MainHandler mUIHandler;
    private boolean mFocused;
    private boolean mResume;
    
    private final Runnable mCloseActionScreenRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (mActionScreen == null) {
                LOG.V(TAG, "No action screen to close");
                return;
            }
            mActionScreen.close(false);
        }
    };
    
    private final Runnable mStopAccelerometerRunnable = new Runnable() {
        
        @Override
        public void run() {
        }
    };
    
    /**
     * The stop task runs on the shared worker when present, otherwise inline; the flags are
     * cleared at once either way, so readers see zeroed values right after the call.
     */
    final void stopAccelerometer() {
        LOG.V(TAG, "stopAccelerometer() - start");
        if (!isAccelerometerStarted.getValue()) {
            LOG.W(TAG, "stopAccelerometer() - isAccelerometerStarted = false");
            return;
        }
        // Stop the sensor on the shared worker when there is one
        if (mSharedBackgroundWorker != null) {
            mSharedBackgroundWorker.enqueueTask(mStopAccelerometerRunnable);
        } else {
            mStopAccelerometerRunnable.run();
        }
        isAccelerometerStarted.setValue(mPropertyOwnerKey, false);
        // A fresh three-element array of zeros replaces the last reading.
        accelerometerValues.setValue(mPropertyOwnerKey, new float[3]);
        LOG.V(TAG, "stopAccelerometer() - end");
    }
    
    private void broadcastStopVoiceRecording() {
        LOG.W(TAG, "!!!! @@@@ broadcastStopVoiceRecording() - start");
        Intent intent = new Intent("com.htc.soundrecorder.recordingservicecommand");
        intent.putExtra("command", "stoprecord");
        sendBroadcast(intent);
        LOG.W(TAG, "!!!! @@@@ broadcastStopVoiceRecording() - end");
    }
    
    private void broadcastStopFM() {
    }
    
    private void broadcastStopMusic() {
    }
    
    public void setBackgroundDataSetting(boolean enable) {
    }
    
    public void restoreBackgrounddataSetting() {
    }
    
    /**
     * True only for a slow-motion video scene on the main camera in a non-service start that
     * supports video; false when there is no effect manager or scene.
     */
    public final boolean isSlowMotionMode() {
        boolean isSlowmoMode = false;
        final EffectBase scene = (mEffectManager != null) ? mEffectManager.currentVideoScene.getValue() : null;
        if (scene != null) {
            EffectBase effectScreen = scene;
            isSlowmoMode = (effectScreen instanceof SlowMotionScene)
                    && cameraType.isValueEquals(CameraType.Main) && !mStartMode.isServiceMode && mStartMode.supportsVideoMode;
        }
        return isSlowmoMode;
    }
    
    /**
     * Service mode and self-portrait tasks always need the screen, overriding the disable counter;
     * otherwise it is needed only when the review duration for the active camera is above zero
     * seconds.
     */
    public final boolean needsActionScreen() {
        if (isServiceMode() || mIsSelfPortraitTask){
            return true;
        } else if(mActionScreenDisableCounter > 0){
            return false;
        } else {
            final CameraSettings settings = this.getProperty(HTCCamera.PROPERTY_SETTINGS);
            Duration reviewDuration = cameraType.getValue().isFrontCamera() ? settings.frontReviewDuration.getValue() : settings.mainReviewDuration.getValue();
            return reviewDuration.getSeconds() > 0;
        }
    }
    
    private boolean needToAddShowWhenLocked() {
        return mFocused && mResume;
    }
    
    /**
     * Keeps show-when-locked while the dot matrix is covered, even when paused and unfocused.
     */
    private boolean needToClearShowWhenLocked() {
        boolean isCovered = isDotMatrixCovered();
        LOG.V(TAG, "covered:" + isCovered);
        return !isCovered && !mResume && !mFocused;
    }
    
    private boolean needToDismissKeyguard() {
        return mResume && mFocused;
    }
    
    public final boolean isIdle() {
        return mIdle;
    }
    
    public final boolean isIdleOrPaused() {
        return this.mActivityOnPause || this.mIdle;
    }
    
    /**
     * Calls must pair with disableActionScreen; extra enables at zero are logged with a stack
     * trace and ignored so the counter never goes negative.
     */
    public final void enableActionScreen(){
        if (mActionScreenDisableCounter == 0){
            LOG.W(TAG, "Try to enable action screen, but counter is 0");
            Debugger.printStackTrace("enableActionScreen()");
            return;
        }
        
        mActionScreenDisableCounter--;
    }
    
    public final void disableActionScreen(){
        mActionScreenDisableCounter++;
    }
    
    public final boolean isActionScreenEnabled(){
        return mActionScreenDisableCounter == 0;
    }
    
    public final void cancelPendingCapture() {
        threadAccessCheck();
        mPendingTakingPictureStartTime = null;
    }
    
    public final void completeTakingPicture(CaptureHandle handle) {
        completeCapture(handle, 0);
    }
    
    public final void completeRecording(CaptureHandle handle) {
        completeCapture(handle, 0);
    }
    
    private void completeCapture(CaptureHandle handle, long delay) {
        if (handle == null) {
            LOG.E("HTCCamera", "completeCapture() - Null capture handle");
            return;
        }
        LOG.V("HTCCamera", "completeCapture() - Handle : ", handle, ", camera mode : ", handle.cameraMode);
        
        // All state changes happen on the main thread; calls from other threads are reposted to
        // the UI handler with the same handle and delay, and are dropped with an error log when
        // there is no handler.
        if (Thread.currentThread() == mMainThread) {
            // A handle that is not the current one for its mode is stale and ignored, so a late
            // completion cannot unblock or close the state of a newer capture.
            switch (handle.cameraMode) {
            case Photo:
                if (mCurrentPhotoCaptureHandle != handle) {
                    LOG.E("HTCCamera", "completeCapture() - Invalid photo capture handle");
                    LOG.E("HTCCamera", "completeCapture() - Current photo capture handle : " + mCurrentPhotoCaptureHandle);
                    return;
                }
                break;
                
            case Video:
                if (mCurrentVideoCaptureHandle != handle) {
                    LOG.E("HTCCamera", "completeCapture() - Invalid video capture handle");
                    LOG.E("HTCCamera", "completeCapture() - Current video capture handle : " + mCurrentVideoCaptureHandle);
                    return;
                }
                break;
                
            default:
                break;
            }
            
            // Check if there is pending taking picture request
            boolean isPendingTakingPicture = mPendingTakingPictureStartTime != null && SystemClock.elapsedRealtime() - mPendingTakingPictureStartTime <= 800;
            // Action screen is per camera mode
            if (cameraMode.isValueEquals(handle.cameraMode) && needsActionScreen() && !isPendingTakingPicture && mPreparedActionScreenSessionHandle == mSessionHandle) {
                if (delay <= 0) {
                    switch (handle.cameraMode) {
                    case Photo:
                        mCaptureUIBlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
                        mTakingPictureBlockHandle = null;
                        break;
                        
                    case Video:
                        mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
                        mRecordingBlockHandle = null;
                        break;
                        
                    default:
                        break;
                    }
                    if (mCameraThread != null) {
                        if (cameraMode.getValue() == CameraMode.Photo) {
                            takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Reviewing);
                        }else {
                            recordingState.setValue(mPropertyOwnerKey, RecordingState.Reviewing);
                        }
                    }
                    
                    if (mActionScreen != null) {
                        mActionScreen.open();
                        // If open() leaves the screen neither opening nor opened, closing is run
                        // at once so rotation locks and capture handles are still released.
                        if (mActionScreen.state.getValue() == UIState.Opening || mActionScreen.state.getValue() == UIState.Opened) {
                        } else {
                            LOG.V("HTCCamera", "Action Screen is not open");
                            onActionScreenClosed(handle);
                        }
                    } else {
                        LOG.E("HTCCamera", "completeCapture() - No action screen to open");
                        onActionScreenClosed(handle);
                    }
                } else {
                    // A positive delay reposts the completion with delay 0, so the next pass on
                    // the main thread takes the immediate branch.
                    MessageUtil.sendMessageObjectDelayed(mUIHandler, PROCESS_COMPLETE_CAPTURE,
                            0, 0, new Object[] {
                                handle, 0L
                            }, delay);
                }
            } else {
                switch (handle.cameraMode) {
                case Photo:
                    mCaptureUIBlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
                    mTakingPictureBlockHandle = null;
                    break;
                    
                case Video:
                    mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
                    mRecordingBlockHandle = null;
                    break;
                    
                default:
                    break;
                }
                // A request older than 800 ms is cleared here so it will not trigger a shot later.
                if(!isPendingTakingPicture){
                    mPendingTakingPictureStartTime = null;
                }
                if (mTakePictureStartProfTimer != null){
                    mTakePictureEndProfTimer = Profiler.startTimer("HtcCamera.takePicture.End");
                    Profiler.checkInterval(mTakePictureStartProfTimer, mTakePictureEndProfTimer);
                }
                onActionScreenClosed(handle);
            }
        } else if (mUIHandler != null) {
            LOG.V("HTCCamera", "completeCapture() - Called from another thread");
            MessageUtil.sendMessageObject(mUIHandler, PROCESS_COMPLETE_CAPTURE, 0, 0, new Object[] {
                handle, delay
            });
        } else {
            LOG.E("HTCCamera", "completeCapture() - Cannot show action screen because there is no handler");
        }
    }
    
    /**
     * From other threads the close is posted through invokeAsync; without a UI handler it is only
     * logged.
     */
    public final void closeActionScreen() {
        if (Thread.currentThread() == mMainThread) {
            if (mActionScreen == null) {
                LOG.V(TAG, "No action screen to close");
                return;
            }
            mActionScreen.close(false);
        } else if (mUIHandler != null) {
            invokeAsync(mCloseActionScreenRunnable);
        } else {
            LOG.E("HTCCamera", "Cannot close action screen because there is no handler");
        }
    }
    
    private void onCaptureStarted(CaptureEventArgs args) {
        LOG.V("HTCCamera", "onCaptureStarted() - Capture handle : '", ((CaptureHandle) args.captureHandle).name, "'");
        LOG.V("HTCCamera", "onCaptureStarted() - Camera mode : ", args.cameraMode);
        if (args.cameraMode == CameraMode.Photo) {
            if (args.captureHandle != mCurrentPhotoCaptureHandle) {
                LOG.E("HTCCamera", "onCaptureStarted() - Invalid handle");
                LOG.E("HTCCamera",
                        "onCaptureStarted() - Current capture handle : " + (mCurrentPhotoCaptureHandle != null ? mCurrentPhotoCaptureHandle.name : "null") + "'");
                return;
            }
        } else {
            if (args.captureHandle != mCurrentVideoCaptureHandle) {
                LOG.E("HTCCamera", "onCaptureStarted() - Invalid handle");
                LOG.E("HTCCamera",
                        "onCaptureStarted() - Current capture handle : " + (mCurrentVideoCaptureHandle != null ? mCurrentVideoCaptureHandle.name : "null") + "'");
                return;
            }
        }
        boolean isVideoSnapshot = false;
        // A photo capture while the current mode is video is a snapshot and gets no action screen.
        if (args.cameraMode == CameraMode.Photo && cameraMode.isValueEquals(CameraMode.Video)) {
            LOG.W("HTCCamera", "onCaptureStarted() - Video snapshot");
            isVideoSnapshot = true;
        }
        if (!isVideoSnapshot) {
            prepareActionScreen(args.captureHandle);
        }
        if (args.cameraMode == CameraMode.Video) {
            onRecordingStarted(args.captureHandle);
        }
    }
    
    private void onCaptureStopped(CaptureEventArgs args) {
        if (args.cameraMode == CameraMode.Video) {
            onRecordingStopped(args.captureHandle);
        }
    }
    
    private void onCaptureFailed(CaptureEventArgs args) {
        if (args == null) {
            LOG.E("HTCCamera", "onCaptureFailed() - No event arguments");
            return;
        }
        if (args.cameraMode == CameraMode.Photo) {
            onTakingPictureFailed(args);
        } else {
            onRecordingFailed(args);
        }
    }
    
    /**
     * Records the session in which the screen was prepared; completeCapture compares it with the
     * current session before opening the screen.
     */
    public final void prepareActionScreen(CaptureHandle handle) {
        if (Thread.currentThread() == mMainThread) {
            mPreparedActionScreenSessionHandle = mSessionHandle;
            // Nothing is prepared while idle or paused; the component is looked up once and
            // cached.
            if (needsActionScreen() && !mIdle) {
                if (isActivityPaused.getValue()) {
                    LOG.W("HTCCamera", "prepareActionScreen() - Activity is paused");
                } else {
                    if (mActionScreen == null) {
                        mActionScreen = mComponentManager.getComponent(ActionScreen.class);
                    }
                    if (mActionScreen != null) {
                        mActionScreen.prepare(handle);
                    } else {
                        LOG.E("HTCCamera", "No available action screen");
                    }
                }
            } else {
                LOG.V("HTCCamera", "prepareActionScreen() - Action screen is not needed");
            }
        } else if (mUIHandler != null) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    prepareActionScreen(handle);
                }
            });
        } else {
            LOG.E("HTCCamera", "Cannot prepare action screen because there is no handler");
        }
    }
    
    private void onActionScreenOpening() {
        closeCaptureUI();
    }
    
    /**
     * Releases the rotation lock and current handle of the finished mode, then restores picture
     * and recording states, restarts preview where needed and reopens the capture UI.
     */
    private void onActionScreenClosed(CaptureHandle handle) {
        LOG.V("HTCCamera", "onActionScreenClosed() - Start");
        LOG.V("HTCCamera", "onActionScreenClosed() - Capture handle : '", handle.name, "'");
        LOG.V("HTCCamera", "onActionScreenClosed() - Camera mode : ", handle.cameraMode);
        LOG.V("HTCCamera", "onActionScreenClosed() - Current mode is " + this.cameraMode.getValue());
        if (mRotationManager != null) {
            switch (handle.cameraMode) {
            case Photo:
                mRotationManager.unlockRotation(mTakingPictureLockHandle);
                mTakingPictureLockHandle = null;
                mCurrentPhotoCaptureHandle = null;
                break;
                
            // The Video case falls through into default, which only breaks.
            case Video:
                mRotationManager.unlockRotation(mRecordingLockHandle);
                mRecordingLockHandle = null;
                mCurrentVideoCaptureHandle = null;
                
            default:
                break;
            }
        }
        // A photo finished while in video mode is a video snapshot: only the picture state returns
        // to Ready and preview is left alone.
        if (cameraMode.isValueEquals(CameraMode.Video) && handle.cameraMode == CameraMode.Photo) {
            LOG.V("HTCCamera", "onActionScreenClosed() - Complete video snapshot");
            takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
            mPendingTakingPictureStartTime = null;
        } else {
            if(this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED){
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Preparing);
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
            }
            if (isPowerWarning()) {
                LOG.W("HTCCamera", "onActionScreenClosed() - Power warning");
                mPendingTakingPictureStartTime = null;
            } else if (isActivityPaused.getValue()) {
                LOG.W("HTCCamera", "onActionScreenClosed() - Activity is paused");
                // While paused, video cleanup still re-enables continuous auto-focus and returns
                // to photo mode, so these are not left over for resume.
                if (cameraMode.isValueEquals(CameraMode.Video) && handle.cameraMode == CameraMode.Video) {
                    if (mContiAFDisableHandle != null && mAutoFocusController != null) {
                        LOG.W("HTCCamera", "onActionScreenClosed() - Enable continuous auto-focus");
                        mAutoFocusController.enableContinuousAutoFocus(mContiAFDisableHandle);
                        mContiAFDisableHandle = null;
                    }
                    if (mIsRecordingInPhotoMode) {
                        LOG.W("HTCCamera", "onActionScreenClosed() - Switch back to photo mode");
                        if (switchMode(null, CameraMode.Photo)) mIsRecordingInPhotoMode = false;
                        else LOG.W("HTCCamera", "onActionScreenClosed() - Fail to switch back to photo mode");
                    }
                }
            } else {
                if (!mIdle){
                    // Preview is restarted only when it is not running, or always in video mode; a
                    // still-pending picture request is served first and returns early when
                    // takePicture succeeds.
                    if(this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED || cameraMode.getValue() == CameraMode.Video){
                        if (mPendingTakingPictureStartTime != null && cameraMode.isValueEquals(CameraMode.Photo)) {
                            LOG.W("HTCCamera", "onActionScreenClosed() - Take picture immediately");
                            mPendingTakingPictureStartTime = null;
                            takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
                            if (takePicture(lastTakingPictureTriggerSource.getValue())) {
                                return;
                            } else {
                                LOG.E("HTCCamera", "onActionScreenClosed() - Cannot take picture");
                            }
                        }
                        if (cameraMode.equals(CameraMode.Video)) {
                            if (mContiAFDisableHandle != null && mAutoFocusController != null) {
                                LOG.W("HTCCamera", "onActionScreenClosed() - Enable continuous auto-focus");
                                this.mAutoFocusController.enableContinuousAutoFocus(this.mContiAFDisableHandle);
                                mContiAFDisableHandle = null;
                            }
                            if (mIsRecordingInPhotoMode) {
                                LOG.W("HTCCamera", "onActionScreenClosed() - Switch back to photo mode");
                                if (this.switchMode(null, CameraMode.Photo)) mIsRecordingInPhotoMode = false;
                                else LOG.W("HTCCamera", "onActionScreenClosed() - Fail to switch back to photo mode");
                            }
                        }
                        // A prepared handle from an older session means the session changed during
                        // capture, so preview restarts through the overload taking the camera
                        // type.
                        if (mPreparedActionScreenSessionHandle != null && mPreparedActionScreenSessionHandle != mSessionHandle){
                            startPreview(false, cameraType.getValue());
                        }else{
                            startPreview();
                        }
                    }
                }
                openCaptureUI();
                LOG.V("HTCCamera", "onActionScreenClosed() - End");
                return;
            }
        }
    }
    
    public final boolean isServiceMode() {
        return mStartMode.isServiceMode;
    }
    
    public final Uri getRequestedUri() {
        return (mIntentManager != null) ? mIntentManager.getSaveUri() : null;
    }
    
    public long getVideoMaximumSizeFromRequester() {
        return (mIntentManager != null) ? mIntentManager.getVideoMaximum_Size() : 0;
    }
    
    /**
     * Returns -1 when there is no intent manager, while the video limit returns 0.
     */
    public long getMmsMaximumSizeFromRequester() {
        return (mIntentManager != null) ? mIntentManager.getMMS_MaximumSize() : -1;
    }
    
    public boolean hasVideoQuality() {
        return (mIntentManager != null) ? mIntentManager.hasVideoQuality() : false;
    }
    
    public final String getRequestVideoResolution() {
        return (mIntentManager != null) ? mIntentManager.getRequestVideoResolution() : null;
    }
    
    public final boolean isStorageSlotLocked() {
        return mIsStorageSlotLocked;
    }
    
    /**
     * Main thread only. Requests are dropped while zoom is locked or no camera thread exists;
     * otherwise the value is clamped, e.g. 15 with range 0 to 10 becomes 10, and left as is when
     * no range is known.
     */
    public final void changeZoom(int zoom) {
        threadAccessCheck();
        
        if (isZoomLocked.getValue()) {
            LOG.W("HTCCamera", "changeZoom() - Zoom is locked");
            return;
        }
        if (mCameraThread == null) {
            LOG.W("HTCCamera", "changeZoom() - There is no camera thread");
            return;
        }
        Range<Integer> range = zoomRange.getValue();
        if (range != null) {
            if (zoom < range.minimum) {
                zoom = range.minimum;
            } else if (zoom > range.maximum) {
                zoom = range.maximum;
            }
        } else {
            LOG.W("HTCCamera", "changeZoom() - zoomRange is null");
        }
        this.zoomValue.setValue(mPropertyOwnerKey, zoom);
        mCameraThread.changeZoom(zoom);
    }
    
    /**
     * Nested locks are counted; only the first resets the camera zoom and publishes the locked
     * state with zoom at the range minimum, or 0 without a range.
     */
    public final void lockZoom() {
        LOG.V("HTCCamera", "lockZoom() - start");
        threadAccessCheck();
        
        mZoomLockCounter++;
        if (mZoomLockCounter > 1) {
            return;
        }
        if (mCameraThread != null) {
            mCameraThread.resetZoom(true);
        } else {
            LOG.W("HTCCamera", "lockZoom() - There is no camera thread");
        }
        isZoomLocked.setValue(mPropertyOwnerKey,true);
        zoomValue.setValue(mPropertyOwnerKey,zoomRange.isNull() ? 0 : zoomRange.getValue().minimum);
        LOG.V("HTCCamera", "lockZoom() - end");
    }
    
    /**
     * Only the last matching unlock clears the locked flag; an unlock at zero is logged and
     * ignored.
     */
    public final void unlockZoom() {
        LOG.V("HTCCamera", "unlockZoom() - start");
        threadAccessCheck();
        
        if (mZoomLockCounter == 0) {
            LOG.W("HTCCamera", "unlockZoom() - Counter is 0");
            Debugger.printStackTrace("unlockZoom()");
            return;
        }
        mZoomLockCounter--;
        if (mZoomLockCounter > 0) {
            return;
        }
        isZoomLocked.setValue(mPropertyOwnerKey, false);
        LOG.V("HTCCamera", "unlockZoom() - end");
    }
    
    /**
     * Throws unless called on the thread stored as the main thread.
     */
    private void threadAccessCheck() {
        if (Thread.currentThread() != mMainThread)
            throw new RuntimeException("cross-thread access");
    }
    
    public final CameraThread getCameraThread() {
        return mCameraThread;
    }
    
    private static final int PROCESS_COMPLETE_CAPTURE = 10106;
}
