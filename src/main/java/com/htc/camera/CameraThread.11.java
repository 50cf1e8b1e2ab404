package com.htc.camera;

import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventOwner;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera worker thread. Fields without synchronization are touched only on this thread; methods
 * called from elsewhere either check with threadAccessCheck() or repost themselves through
 * invokeAsync().
 */
public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventOwner, AsyncInvoker {

    private CameraController mCamController;

    public Property<Boolean> isPreviewStarted;
    /**
     * Owner key for setValue on the public properties. It never leaves this class, so only this
     * class can change isPreviewStarted, takingPictureState and isVideoPauseSupported.
     */
    private final Object mPropertyOwnerKey = new Object();

    public Property<TakingPictureState> takingPictureState;
    public Event<CaptureEventArgs> captureFailedEvent;

    private RectF[] m_LatestFocusAreas = null;

    public Event<MediaRecorderInfoEventArgs> mediaRecorderInfoCallbackEvent;

    /**
     * One entry per caller that turned pre-capture auto focus off. Each entry is removed only by
     * passing the same handle to enablePreCaptureAutoFocus.
     */
    private final ArrayList<Handle> mPreCaptureAFDisableHandles = new ArrayList<Handle>();

    HTCCamera mCameraActivity = null;

    private boolean mCanStartPreview = true;

    private volatile IPhotoCaptureHandler mPhotoCaptureHandler;
    private boolean mIsCaptureCanceledEventNeeded;
    volatile CaptureHandle  mCurrentPhotoCaptureHandle;
    private volatile CaptureHandle  mCurrentVideoCaptureHandle;

    TimerControllerBase mTimeoutController;
    Handle mJpegCallbackTimerHandle;
    private Handle  mPreCaptureAFHandle;
    private BaseObjectProxy mBaseObjectProxy;
    ParcelFileDescriptor mServiceModeVideoFileDescriptor;

    /**
     * One entry per active 3D preview request. Camera parameters are invalidated only when the
     * count moves between 0 and 1.
     */
    private final ArrayList<Handle> mEnable3DPreviewHandles;

    public Property<Boolean> isContinuousAFSupported;
    public Property<Boolean> isVideoPauseSupported;

    volatile Handle mTakePictureStartProfTimer;
    private volatile Handle mAutoFocusStartProfTimer;
    private volatile Handle mAutoFocusEndProfTimer;
    private volatile Handle mStartProfTimer;
    private volatile Handle mStartPreviewEndProfTimer;

    /**
     * Both pending flags are read and cleared under synchronized(this) in
     * handleCommonCallbackTimeout.
     */
    private boolean mPendingCloseCamera;
    private boolean mPendingExit;

    public void cancelTakingPicture() {
        LOG.V("CameraThread", "cancelTakingPicture() - start");
        // When called from another thread, the cancel is queued and this method returns before it
        // runs, so the caller cannot see the result.
        if (Thread.currentThread() != this) {
            // Called from another thread
            this.invokeAsync(new Runnable() {

                @Override
                public void run() {
                    cancelTakingPictureInternal();
                }
            });
        } else {
            this.cancelTakingPictureInternal();
        }
        LOG.V("CameraThread", "cancelTakingPicture() - end");
    }

    /**
     * Must run on the camera thread. Does nothing when no photo capture is in progress.
     */
    final void cancelTakingPictureInternal() {
        LOG.V("CameraThread", "cancelTakingPictureInternal() - start");
        if (this.mCurrentPhotoCaptureHandle == null) {
            LOG.V("CameraThread", "cancelTakingPictureInternal() - mCurrentPhotoCaptureHandle is null");
            return;
        }

        // Set before the handler is asked, so the canceled event is still flagged when the handler
        // refuses the cancel or throws.
        this.mIsCaptureCanceledEventNeeded = true;
        // Copied to a local because the field is volatile and may be cleared between the null
        // check and the call.
        IPhotoCaptureHandler photoCaptureHandler = this.mPhotoCaptureHandler;
        if (photoCaptureHandler != null) {
            try {
                if (photoCaptureHandler.cancelTakingPicture(this.mCurrentPhotoCaptureHandle, this.mCamController)) {
                    LOG.V("CameraThread", "cancelTakingPictureInternal() - cancel success");
                    // Checked again because the handler's cancel may already have finished the
                    // capture and cleared the handle.
                    if (mCurrentPhotoCaptureHandle != null) {
                        this.endTakePicture(mCurrentPhotoCaptureHandle);
                    }
                } else {
                    LOG.V("CameraThread", "cancelTakingPictureInternal() - without cancel");
                }
            } catch (Throwable t) {
                LOG.E("CameraThread", "cancelTakingPictureInternal() - Cannot cancel taking picture", t);
            }
        } else {
            // No capture handler, so this class runs the cancel itself: stop the JPEG timeout
            // first so it cannot fire after the cancel, then cancel in the driver, then finish
            // through the shared JPEG path with no data.
            LOG.V("CameraThread", "cancelTakingPictureInternal() - " + "CameraThread stop timer");

            if(mTimeoutController != null) {
                mTimeoutController.stopTimer(mJpegCallbackTimerHandle);
                mJpegCallbackTimerHandle = null;
            }
            if(mCamController != null) {
                mCamController.cancelTakePicture();
            }
            this.handleCommonJpegCallback(null, mCamController, true);
        }

        // Dropped on every path so a canceled capture is never profiled as a completed one.
        mTakePictureStartProfTimer = null;
        LOG.V("CameraThread", "cancelTakingPictureInternal() - end");
    }

    /**
     * Handles pre-capture AF only when continuous AF is supported. A canceled pre-capture focus
     * still goes on to take the picture, just as a finished one does.
     */
    final void onAutoFocusCanceled(AutoFocusEventArgs e) {
        if (this.isContinuousAFSupported.getValue()) {
            // Only the focus this class started before capture matters. Any other AF session's
            // events are ignored here.
            if (e.handle == mPreCaptureAFHandle) {
                mPreCaptureAFHandle = null;
                if ((e.focusMode == AutoFocusMode.BeforeCapture) && this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
                    if (this.mCurrentPhotoCaptureHandle != null) {
                        LOG.V("CameraThread", "onAutoFocusCanceled() - Take picture");

                        // No end time is recorded, so a canceled focus is not profiled.
                        mAutoFocusStartProfTimer = null;

                        // The pending capture resumes without running AF again (third argument
                        // true).
                        this.takePictureInternal(this.mCurrentPhotoCaptureHandle, false, true);
                    }
                }
            }
        }
    }

    final void onAutoFocusFinished(AutoFocusEventArgs e) {
        if (this.isContinuousAFSupported.getValue()) {
            // The latest focus areas are kept from every finished AF, not just pre-capture ones.
            m_LatestFocusAreas = e.focusAreas;
            if (e.handle == mPreCaptureAFHandle) {
                mPreCaptureAFHandle = null;
                if ((e.focusMode == AutoFocusMode.BeforeCapture) && this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
                    if (this.mCurrentPhotoCaptureHandle != null) {
                        LOG.V("CameraThread", "onAutoFocusFinished() - Take picture");

                        // The focus interval is profiled only when the start timer was set.
                        if (mAutoFocusStartProfTimer != null) {
                            mAutoFocusEndProfTimer = Profiler.startTimer("CameraThread.Focus_End");
                            Profiler.checkInterval(mAutoFocusStartProfTimer, mAutoFocusEndProfTimer);
                        }
                        mAutoFocusStartProfTimer = null;

                        this.takePictureInternal(this.mCurrentPhotoCaptureHandle, false, true);
                    }
                }
            }
        }
    }

    /**
     * Must be called on the camera thread. Pre-capture AF stays off while any returned handle is
     * still held. Each call adds one more handle.
     */
    public final Handle disablePreCaptureAutoFocus() {
        this.threadAccessCheck();
        SessionHandle ret = new SessionHandle("DisablePreCaptureAF");
        this.mPreCaptureAFDisableHandles.add(ret);
        LOG.V("CameraThread", "disablePreCaptureAutoFocus() - Handle : ", ret, ", handle count : ", this.mPreCaptureAFDisableHandles.size());
        return ret;
    }

    /**
     * A null handle, or one already removed, is logged and otherwise ignored. Removing the same
     * handle twice changes nothing.
     */
    public final void enablePreCaptureAutoFocus(Handle handle) {
        this.threadAccessCheck();
        if (handle == null) {
            LOG.W("CameraThread", "enablePreCaptureAutoFocus() - Null handle");
            return;
        }

        boolean result = this.mPreCaptureAFDisableHandles.remove(handle);
        if (result) {
            LOG.V("CameraThread", "enablePreCaptureAutoFocus() - Handle : ", handle, ", handle count : ", this.mPreCaptureAFDisableHandles.size());
        } else {
            LOG.W("CameraThread", "enablePreCaptureAutoFocus() - Invalid handle");
        }
    }

    /**
     * Must run on the camera thread. The policy decides the action: log only, cancel and close the
     * camera, or throw so the camera thread stops.
     */
    public final void handleCommonCallbackTimeout(String callbackName) {
        this.threadAccessCheck();
        LOG.E("CameraThread", "handleCommonCallbackTimeout() - Call-back '" + callbackName + "' timeout");
        switch (FeatureConfig.getDriverCallbackTimeoutHandlingPolicy()) {
        case Ignore:
            LOG.W("CameraThread", "handleCommonCallbackTimeout() - Ignore");
            break;

        case RecoverSilently:
            if (this.mCamController != null) {
                // A capture still in TakingPicture will never get its callback. It is failed with
                // DriverFail and the state goes back to Preparing.
                boolean isTakingPicture = this.takingPictureState.isValueEquals(TakingPictureState.TakingPicture);
                if (isTakingPicture) {
                    LOG.W("CameraThread", "handleCommonCallbackTimeout() - Cancel taking picture");
                    CaptureHandle handle = this.mCurrentPhotoCaptureHandle;
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
                    if (handle != null) {
                        // Preview may start again because no capture owns the camera any more.
                        this.mCanStartPreview = true;
                        this.mCurrentPhotoCaptureHandle = null;
                        this.captureFailedEvent.raise(this, new CaptureEventArgs(handle, CaptureFailedReason.DriverFail));
                    } else {
                        LOG.E("CameraThread", "handleCommonCallbackTimeout() - No photo capture handle");
                    }
                }

                // The toast is posted to the activity's thread because UI components are not
                // touched from this thread.
                this.mCameraActivity.invokeAsync(new Runnable() {

                    @Override
                    public void run() {
                        ToastComponent toastComponent = mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            toastComponent.showToast(R.string.driver_fail_callback_timeout);
                        }
                    }
                });

                boolean isExitPending;
                // Read and clear together under the lock so a pending exit or close set from
                // another thread is neither lost nor run twice.
                synchronized (this) {
                    isExitPending = this.mPendingExit;
                    this.mPendingExit = false;
                    this.mPendingCloseCamera = false;
                }

                // A pending exit takes priority over a plain close. Both drop any pending close
                // request.
                if (isExitPending) {
                    LOG.W("CameraThread", "handleCommonCallbackTimeout() - Exit camera thread");
                    this.exit();
                } else {
                    LOG.W("CameraThread", "handleCommonCallbackTimeout() - Close camera");
                    this.closeCamera();
                }
            }
            break;

        case ThrowException:
            LOG.W("CameraThread", "handleCommonCallbackTimeout() - Throw exception to stop camera thread");
            throw new RuntimeException("Call-back '" + callbackName + "' is missing");
        }
    }

    /**
     * Returns the handle to pass later to disable3DPreview. Returns null when the request could
     * not be queued to the camera thread.
     */
    public final Handle enable3DPreview() {
        SessionHandle ret = new SessionHandle("3DPreview");
        LOG.W("CameraThread", "enable3DPreview() - Create handle : " + ret);

        if (Thread.currentThread() != this) {
            // Called from another thread
            LOG.V("CameraThread", "enable3DPreview() - Called from another thread");
            // The handle is created on the caller's thread so it can be returned at once, before
            // the queued add runs.
            final Handle handle = ret;
            if (!this.invokeAsync(new Runnable() {

                @Override
                public void run() {
                    enable3DPreview(handle);
                }
            })) {
                LOG.E("CameraThread", "enable3DPreview() - Fail to perform cross-thread operation");
                ret = null;
            }
        } else {
            this.enable3DPreview(ret);
        }

        return ret;
    }

    final void enable3DPreview(Handle handle) {
        LOG.W("CameraThread", "enable3DPreview() - Handle : " + handle);
        this.mEnable3DPreviewHandles.add(handle);
        // Only the first holder changes the parameters. Later holders just add to the count.
        if (this.mEnable3DPreviewHandles.size() == 1) {
            this.invalidateCameraParameters();
        }
    }

    /**
     * When called from another thread, the removal is queued. A null or unknown handle is logged
     * and ignored.
     */
    public final void disable3DPreview(Handle handle) {
        if (handle == null) {
            LOG.W("CameraThread", "disable3DPreview() - Null handle");
            return;
        }

        LOG.W("CameraThread", "disable3DPreview() - Handle : " + handle);
        if (Thread.currentThread() != this) {
            // Called from another thread
            LOG.V("CameraThread", "disable3DPreview() - Called from another thread");
            final Handle _handle = handle;
            if (!this.invokeAsync(new Runnable() {

                @Override
                public void run() {
                    disable3DPreview(_handle);
                }
            })) {
                LOG.E("CameraThread", "disable3DPreview() - Fail to perform cross-thread operation");
            }
        } else {
            boolean result = this.mEnable3DPreviewHandles.remove(handle);
            if (!result) {
                LOG.W("CameraThread", "disable3DPreview() - Invalid handle");
            } else {
                // Parameters are invalidated only when the last holder releases 3D preview.
                if (this.mEnable3DPreviewHandles.size() == 0) {
                    this.invalidateCameraParameters();
                }
            }
        }
    }

    public final Handle getStartPreviewEndProfTimer() {
        return this.mStartPreviewEndProfTimer;
    }

    public final Handle getStartProfTimer() {
        return this.mStartProfTimer;
    }

    /**
     * Called from another thread, this only queues the update. The property changes later on the
     * camera thread.
     */
    public final void setIsVideoPauseSupported(boolean value) {
        if (Thread.currentThread() != this) {
            // Will not wait for call-back.
            LOG.V("CameraThread", "setIsVideoPauseSupported() - Called from another thread");
            final boolean _value = value;
            if (!this.invokeAsync(new Runnable() {

                @Override
                public void run() {
                    setIsVideoPauseSupported(_value);
                }
            })) {
                LOG.E("CameraThread", "setIsVideoPauseSupported() - Fail to perform cross-thread operation");
            }
        } else {
            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, value);
        }
    }

    //-------------------------------------------------
    //  Preview frame callback
    //-------------------------------------------------

    static final class OneShotPreviewCallbackHandle extends Handle {

        public final PreviewFrameListener callback;

        public OneShotPreviewCallbackHandle(PreviewFrameListener callback) {
            super("OneShotPreviewCallback");
            this.callback = callback;
        }
    }

    public static interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread sender, Handle handle, byte[] jpegData);
    }

    //-------------------------------------------------
    // Methods implement IBaseObject
    //-------------------------------------------------

    @Override
    public <TEventArgs extends com.htc.camera.base.EventArgs> void addEventHandler(
            EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        // mBaseObjectProxy is null when the proxy is not available, and any change through it is
        // refused. getProperty instead falls back to the key's default value.
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        this.mBaseObjectProxy.addEventHandler(key, handler);
    }

    @Override
    public <TEventArgs extends com.htc.camera.base.EventArgs> void removeEventHandler(
            EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        this.mBaseObjectProxy.removeEventHandler(key, handler);
    }

    @Override
    public <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key,
            PropertyChangedListener<? super TValue> listener) {
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        this.mBaseObjectProxy.addPropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        if (this.mBaseObjectProxy == null) {
            if (key == null) {
                throw new IllegalArgumentException("No prroperty key.");
            }
            return key.defaultValue;
        } else {
            return this.mBaseObjectProxy.getProperty(key);
        }
    }

    @Override
    public <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key,
            PropertyChangedListener<? super TValue> listener) {
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        this.mBaseObjectProxy.removePropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value) {
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        return this.mBaseObjectProxy.setProperty(key, value);
    }

    //-------------------------------------------------

    final <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value) {
        return this.mBaseObjectProxy.setReadOnlyProperty(key, value);
    }

    final <TEventArgs extends com.htc.camera.base.EventArgs> void raiseEvent(EventKey<TEventArgs> key, TEventArgs e) {
        this.mBaseObjectProxy.raiseEvent(key, e);
    }

    /**
     * Closes the descriptor and clears it. The field is cleared even when close fails, so it is
     * never closed twice.
     */
    private void resetServiceModeVideoFileDescriptor() {
        if (mServiceModeVideoFileDescriptor != null) {
            try {
                mServiceModeVideoFileDescriptor.close();
            } catch (IOException e) {
                LOG.E("CameraThread", "ServiceVideoFileDescriptor close error");
            }
            mServiceModeVideoFileDescriptor = null;
        }
    }

    /**
     * Drops the take-picture start timer so that capture is not profiled.
     */
    public void disguardTakePictureTimer() {
        mTakePictureStartProfTimer = null;
    }


    /**
     * Every recorder error stops recording as stopped-by-error before the toast is shown.
     * toastComponent may be null, and then no toast is shown.
     */
    private final class ErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            LOG.E("CameraThread", "MediaRecorder Error, what is " + what + ", extra is " + extra);

            ToastComponent toastComponent = mCameraActivity.getComponentManager().getComponent(ToastComponent.class);

            switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                LOG.E("CameraThread", "MediaRecorder Error - MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN");
                stopVideoRecordingInternal(mCurrentVideoCaptureHandle, true, false);
                if (toastComponent != null) {
                    // For extra -1017 the toast depends on the persist.sys.sdcard_ecryptfs system
                    // property: the encrypted-card message when it is "true", the fragmentation
                    // message otherwise.
                    if (extra == -1017) {
                        String encryptEnabled = Util.getSystemProperty("persist.sys.sdcard_ecryptfs", "false");
                        LOG.E("CameraThread", "MediaRecorder Error - Check SD card encryption: " + encryptEnabled);
                        // For SD card encryption
                        if (encryptEnabled != null && encryptEnabled.equals("true")) {
                            toastComponent.showToast(R.string.stop_recording_due_to_encrypted_sdcard);
                        } else {
                            toastComponent.showToast(R.string.stop_recording_due_to_fragmentation);
                        }
                    } else {
                        toastComponent.showToast(R.string.stop_recording_due_to_error);
                    }
                }
                break;
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                LOG.E("CameraThread", "MediaRecorder Error - MediaRecorder.MEDIA_ERROR_SERVER_DIED");
                stopVideoRecordingInternal(mCurrentVideoCaptureHandle, true, false);
                if (toastComponent != null) {
                    toastComponent.showToast(R.string.stop_recording_due_to_error);
                }
                break;
            default:
                LOG.E("CameraThread", "MediaRecorder Error - Other Errors");
                stopVideoRecordingInternal(mCurrentVideoCaptureHandle, true, false);
                if (toastComponent != null) {
                    toastComponent.showToast(R.string.stop_recording_due_to_error);
                }
                break;
            }
        }
    }

    private final class InfoListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Raised with a null sender and forwarded to listeners without any other handling.
            mediaRecorderInfoCallbackEvent.raise(null, new MediaRecorderInfoEventArgs(mr, what, extra));
        }
    }

    private final class ErrorCallback implements CameraController.CameraErrorCallback {

        @Override
        public void onError(int error, CameraController controller) {
            LOG.E("CameraThread", "got ErrorCallback !!!");
            // Codes 100 and 1 are logged by name, and so is 976. For 976, only the preview is
            // marked as stopped and the activity keeps running.
            if (error == 100) {
                LOG.E("CameraThread", "error = Camera.CAMERA_ERROR_SERVER_DIED");
            } else if (error == 976) {
                // Stereo preview prohibited: only mark preview as stopped
                LOG.E("CameraThread", "error = HtcWrapCamera.CAMERA_STEREO_PROHIBIT");
                isPreviewStarted.setValue(mPropertyOwnerKey, false);
                return;
            } else if (error == 1) {
                LOG.E("CameraThread", "error = Camera.CAMERA_ERROR_UNKNOWN");
            } else {
                LOG.E("CameraThread", "unknown error");
            }

            // Every other error finishes the activity, then cancels any capture still in progress.
            if (mCameraActivity != null) {
                LOG.E("CameraThread", "got ErrorCallback, Camera app finished");
                mCameraActivity.finish();
            }
            if (mPhotoCaptureHandler != null) {
                LOG.W("CameraThread", "onError() - Cancel taking picture");
                cancelTakingPictureInternal();
            }
        }
    }


    //-------------------------------------------------
    // Asynchronous invoker
    //-------------------------------------------------

    private static final class MainHandler extends Handler {

        private CameraThread m_CameraThread;

        public MainHandler(CameraThread cameraThread) {
            this.m_CameraThread = cameraThread;
        }

        /**
         * After release, queued messages are dropped, and the handler no longer holds the thread.
         */
        public void release() {
            this.m_CameraThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.m_CameraThread == null) {
                // Handler is released.
                LOG.E("CameraThread", "handleMessage() - Handler is released");
                return;
            }

            switch (msg.what) {
            case 10000:
            {
                Object[] args = (Object[]) msg.obj;
                Handle handle = (Handle) args[0];
                CameraType type = (CameraType) args[1];
                int cameraId = msg.arg1;
                m_CameraThread.openCameraInternal(handle, type, cameraId);
                break;
            }
            case 10001:
            {
                Object[] args = (Object[]) msg.obj;
                Handle handle = (Handle) args[0];
                CameraType type = (CameraType) args[1];
                m_CameraThread.startPreviewInternal(handle, type);
                break;
            }
            case 10002:
            {
                Handle handle = (Handle) msg.obj;
                m_CameraThread.startPreviewDirectlyInternal(handle);
                break;
            }
            case 10003:
                m_CameraThread.closeCamera();
                break;
            case 10008:
            {
                m_CameraThread.exit();
                break;
            }
            case 10044:
                m_CameraThread.playStopVideoRecordShutter();
                break;
            case 10045:
            {
                Object[] args = (Object[]) msg.obj;
                CaptureHandle handle = (CaptureHandle) args[0];
                // Unboxing throws if the message was posted with a null flag.
                boolean isAsync = (Boolean)args[1];
                m_CameraThread.startVideoRecordingInternal(handle, isAsync);
                break;
            }
            case 10046:
            {
                Object[] args = (Object[]) msg.obj;
                CaptureHandle handle = (CaptureHandle) args[0];
                boolean isRecordingStoppedByError = (Boolean)args[1];
                boolean ignoreUpdateFile = (Boolean)args[2];
                m_CameraThread.stopVideoRecordingInternal(handle, isRecordingStoppedByError, ignoreUpdateFile);
                break;
            }
            case 10021:
                m_CameraThread.setFlashModeInternal((FlashMode) msg.obj);
                break;
            case 10048:
            {
                boolean cameraChanged = (Boolean) msg.obj;
                m_CameraThread.resetZoomInternal(cameraChanged);
                break;
            }
            case 10070:
            {
                int value = msg.arg1;
                m_CameraThread.changeZoom(value);
                break;
            }
            case 10050:
            {
                UIRotation rotation = (UIRotation) msg.obj;
                m_CameraThread.setCaptureRotationInternal(rotation);
                break;
            }
            // Generic path for invokeAsync runnables.
            case 10100:
            {
                Runnable out = (Runnable)msg.obj;
                out.run();
                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * Session handle that records the mode a mode change is heading to.
     */
    static class ModeChangeHandle extends SessionHandle {

        public final CameraMode targetMode;

        public ModeChangeHandle(CameraMode targetMode) {
            super("ChangeMode");
            this.targetMode = targetMode;
        }
    }
}
