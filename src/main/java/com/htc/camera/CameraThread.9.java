package com.htc.camera;

import android.media.MediaRecorder;
import android.os.Message;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.PixelFormat;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import java.util.ArrayList;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, AsyncInvoker {
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED;
    public static final PropertyKey<Boolean> PROPERTY_IS_CAPTURING_RAW_PHOTO;
    public static final PropertyKey<IStorage> PROPERTY_STORAGE;
    public Event<HtcCallbackEventArgs> HtcCallbackReceivedEvent;
    public Event<CameraDeviceEventArgs> cameraOpenFailedEvent;
    public Property<CameraType> cameraType;
    public Property<UIRotation> captureRotation;
    public Event<CameraPreviewEventArgs> firstPreviewFrameReceivedEvent;
    public Property<FlashMode> flashMode;
    public Property<Boolean> isDualLensHandCovered;
    public Property<Boolean> isPreviewStarted;
    public Property<Boolean> isTakingPicture;
    private IAudioManager mAudioManager;
    private boolean mCanSetPreviewCallback;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private boolean mIsPreviewCallbackSet;
    private CameraOpenFailedReason mLastCameraOpenFailedReason;
    private IMediaFileWriter mMediaFileWriter;
    private ModeChangeHandle mPendingModeChangeHandle;
    Handle mPreviewCallbackTimerHandle;
    Handle mSaveRawMediaHandle;
    TimerControllerBase mTimeoutController;
    public Property<CameraMode> mode;
    public Event<CameraModeChangeEventArgs> modeChangedEvent;
    public Event<RawImageEventArgs> previewFrameRetrievedEvent;
    public Property<Size> previewSize;
    public Property<RecordingState> recordingState;
    private final Object mPropertyOwnerKey = new Object();
    private boolean mIsFirstFrameCached = true;
    HTCCamera mCameraActivity = null;
    private MediaInfo mLastMediaInfo = new MediaInfo();
    private MainHandler mCameraHandler;
    private CameraController mCamController;
    private MediaRecorder mRecorder;
    private final ArrayList<OneShotPreviewCallbackHandle> mOneShotPreviewCallbackHandles;
    private final CameraController.PreviewCallback mPreviewCallback;
    private final CameraController.PreviewCallback mOneShotPreviewCallback;

    /**
     * A pending request for one preview frame. It is removed from the list before its listener is
     * called.
     */
    static final class OneShotPreviewCallbackHandle extends Handle {
        public final PreviewFrameListener callback;

        public OneShotPreviewCallbackHandle(PreviewFrameListener callback) {
            super("OneShotPreviewCallback");
            this.callback = callback;
        }
    }

    static class ModeChangeHandle extends SessionHandle {
        public final CameraMode targetMode;

        public ModeChangeHandle(CameraMode mode) {
            super("ChangeMode");
            this.targetMode = mode;
        }
    }

    static {
        PROPERTY_IS_CAPTURING_RAW_PHOTO = new PropertyKey<>("IsCapturingRawPhoto", Boolean.class, CameraThread.class, Boolean.valueOf(false));
        PROPERTY_STORAGE = new PropertyKey<>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);
        EVENT_MEDIA_SAVED = new EventKey<>("MediaSaved", MediaSaveEventArgs.class, CameraThread.class);
    }

    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] bArr);
    }

    final boolean onPreviewFrameRetrieved(byte[] data) {
        Size previewSize = this.previewSize.getValue();
        if (previewSize == null) {
            return false;
        }
        if (data == null) {
            LOG.E("CameraThread", "onPreviewFrameRetrieved() - No frame data");
            return false;
        }
        // YVU420 semi-planar: full-size Y plane followed by interleaved VU at quarter size
        int expectedDataSize = ((previewSize.width * previewSize.height) * 3) / 2;
        if (data.length != expectedDataSize) {
            LOG.E("CameraThread", "onPreviewFrameRetrieved() - Invalid frame data size, preview size : " + previewSize + ", expected data size : " + expectedDataSize + ", actual data size : " + data.length);
            return false;
        }
        if (this.previewFrameRetrievedEvent.hasHandlers()) {
            this.previewFrameRetrievedEvent.raise(this, new RawImageEventArgs(data, PixelFormat.Yvu420Sp, previewSize.width, previewSize.height));
        }
        onOneShotPreviewFrameReceived(data);
        return true;
    }

    final void onOneShotPreviewFrameReceived(byte[] data) {
        int count = this.mOneShotPreviewCallbackHandles.size();
        if (count > 0) {
            // Only the first count entries of the snapshot are read. This is safe because this
            // method runs on the camera thread, the same thread that adds handles, so the list
            // cannot grow between size() and toArray().
            Object[] handles = this.mOneShotPreviewCallbackHandles.toArray();
            this.mOneShotPreviewCallbackHandles.clear();
            // Handles are fired in reverse registration order, newest first. The list is copied
            // and cleared before any callback runs, so a callback that registers a new handle
            // lands in the fresh list and waits for the next frame instead of being fired or
            // dropped by this loop.
            for (int i = count - 1; i >= 0; i--) {
                OneShotPreviewCallbackHandle handle = (OneShotPreviewCallbackHandle) handles[i];
                handle.callback.onPreviewFrameReceived(this, handle, data);
            }
        }
    }

    final void setupPreviewCallback() {
        LOG.V("CameraThread", "setupPreviewCallback() - start");
        if (this.mCamController == null) {
            LOG.E("CameraThread", "setupPreviewCallback() - No camera device to setup preview call-back");
        } else if (this.mCanSetPreviewCallback) {
            int bufferSize;
            // A buffered continuous callback is used when anyone listens to
            // previewFrameRetrievedEvent, and it also serves one-shot handles through
            // onPreviewFrameRetrieved. The lighter one-shot driver callback is used only when
            // one-shot handles are the sole consumers.
            if (this.previewFrameRetrievedEvent.hasHandlers() || this.mOneShotPreviewCallbackHandles.size() != 0) {
                if (this.previewFrameRetrievedEvent.hasHandlers()) {
                    Size previewSize = this.previewSize.getValue();
                    if (previewSize == null) {
                        LOG.E("CameraThread", "setupPreviewCallback() - Cannot get preview size");
                        return;
                    }
                    // 12 bits per pixel
                    bufferSize = previewSize.height * (previewSize.width * 12 / 8);
                    this.mCamController.addCallbackBuffer(new byte[bufferSize]);
                    this.mCamController.setPreviewCallbackWithBuffer(this.mPreviewCallback);
                    this.mIsPreviewCallbackSet = true;
                } else {
                    this.mCamController.setOneShotPreviewCallback(this.mOneShotPreviewCallback);
                }
                LOG.V("CameraThread", "setupPreviewCallback() - end");
                return;
            }
            LOG.V("CameraThread", "setupPreviewCallback() - No handlers for receiving preview frame");
        } else {
            LOG.E("CameraThread", "setupPreviewCallback() - Cannot set preview call-back due to current state");
        }
    }

    final void clearPreviewCallback() {
        LOG.V("CameraThread", "clearPreviewCallback() - start");
        if (this.mCamController == null) {
            LOG.E("CameraThread", "No camera device to clear preview call-back");
            return;
        }
        // Both driver callbacks are cleared, because either kind may be armed. Pending one-shot
        // handles stay in the list and are served the next time setupPreviewCallback runs.
        this.mCamController.setOneShotPreviewCallback(null);
        this.mCamController.setPreviewCallbackWithBuffer(null);
        this.mIsPreviewCallbackSet = false;
        LOG.V("CameraThread", "clearPreviewCallback() - end");
    }

    public final Handle registerOneShotPreviewCallback(PreviewFrameListener callback) {
        if (callback == null) {
            Debugger.printArgumentNullLog("callback");
            return null;
        }
        final OneShotPreviewCallbackHandle handle = new OneShotPreviewCallbackHandle(callback);
        LOG.V("CameraThread", "registerOneShotPreviewCallback() - Create handle : ", handle);
        // On the camera thread the handle is queued immediately. From other threads it is queued
        // later through invokeAsync, so the handle returned may not be registered yet when this
        // method returns. Null is returned when the callback is null or the post fails.
        if (Thread.currentThread() == this) {
            registerOneShotPreviewCallback(handle);
        } else if (!invokeAsync(new Runnable() {
            @Override
            public void run() {
                registerOneShotPreviewCallback(handle);
            }
        })) {
            LOG.E("CameraThread", "registerOneShotPreviewCallback() - Fail to perform cross-thread operation");
            return null;
        }
        return handle;
    }

    private void registerOneShotPreviewCallback(OneShotPreviewCallbackHandle handle) {
        LOG.V("CameraThread", "registerOneShotPreviewCallback() - Handle : ", handle);
        this.mOneShotPreviewCallbackHandles.add(handle);
        // The driver callback is armed only by the first pending handle, and only while no
        // buffered callback is already delivering frames. Later handles share the same pending
        // one-shot frame, because every pending handle is fired and cleared together.
        if (!this.mIsPreviewCallbackSet && this.mOneShotPreviewCallbackHandles.size() == 1) {
            setupPreviewCallback();
        }
    }

    final void onStorageChangedByManager(IStorage oldStorage, IStorage newStorage) {
        LOG.V("CameraThread", "onStorageChangedByManager() - changed to " + ((String) newStorage.getProperty(IStorage.PROPERTY_DISPLAY_NAME)));
        setReadOnlyProperty(PROPERTY_STORAGE, newStorage);
        checkStorageState(true);
    }

    @Override
    public final boolean invokeAsync(Runnable action) {
        return invokeAsync(action, 0);
    }

    /**
     * Every action is wrapped in message 10100 on the camera handler. A delay of zero or less
     * sends it immediately. Returns false when there is no handler yet or the post is rejected,
     * and in that case the action never runs.
     */
    public final boolean invokeAsync(Runnable action, long delayMillis) {
        boolean sendResult = false;
        if (this.mCameraHandler != null) {
            Message message = Message.obtain(this.mCameraHandler, 10100, action);
            if (delayMillis <= 0) {
                sendResult = this.mCameraHandler.sendMessage(message);
            } else {
                sendResult = this.mCameraHandler.sendMessageDelayed(message, delayMillis);
            }
            if (!sendResult) {
                LOG.E("CameraThread", "invokeAsync() - Fail to post to camera thread handler");
            }
        } else {
            LOG.E("CameraThread", "invokeAsync() - No camera thread handler");
        }
        return sendResult;
    }

    public final MediaRecorder getMediaRecorder() {
        return this.mRecorder;
    }

    public final long getMediaQueueSize() {
        // Reports 0 when there is no media file writer.
        return this.mMediaFileWriter != null ? this.mMediaFileWriter.getMediaQueueSize() : 0;
    }

    public final long getPendingFileSize() {
        return getMediaQueueSize();
    }

    @Override
    public void onEventReceived(Event event, Object sender, EventArgs args) {
        if (event == this.cameraOpenFailedEvent) {
            this.mLastCameraOpenFailedReason = ((CameraDeviceEventArgs) args).openFailedReason;
        } else if (event == this.HtcCallbackReceivedEvent) {
            HtcCallbackEventArgs callbackArgs = (HtcCallbackEventArgs) args;
            // Callback type 10 reports the hand-cover state. arg1 == 1 means covered and arg1 == 0
            // means uncovered; any other value leaves the property unchanged. Type 12 reports that
            // preview started.
            if (callbackArgs.type == 10) {
                if (callbackArgs.arg1 == 1) {
                    this.isDualLensHandCovered.setValue(this.mPropertyOwnerKey, Boolean.valueOf(true));
                } else if (callbackArgs.arg1 == 0) {
                    this.isDualLensHandCovered.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
                }
            }
            if (callbackArgs.type != 12) {
                return;
            }
            if (callbackArgs.arg1 == CameraType.Front.id) {
                LOG.W("CameraThread", "front Camera Preview started");
            } else if (callbackArgs.arg1 == CameraType.Main.id) {
                LOG.W("CameraThread", "Main Camera Preview started");
            }
            // A preview-start notice that arrives while isPreviewStarted is false is ignored, so
            // the preview timeout timer keeps running and firstPreviewFrameReceivedEvent is not
            // raised for a stale preview.
            if (!this.isPreviewStarted.getValue().booleanValue()) {
                LOG.W("CameraThread", "isPreviewStarted = false, ignore first preview frame Callback");
                return;
            }
            if (this.mPreviewCallbackTimerHandle != null) {
                this.mTimeoutController.stopTimer(this.mPreviewCallbackTimerHandle);
            }
            this.mPreviewCallbackTimerHandle = null;
            this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(null, CameraPreviewStartResult.Successful));
        }
    }

    final void onMediaSaved(MediaSaveEventArgs args) {
        // Stores a clone when media info is present, so later changes to the event args do not
        // reach the last saved info. An empty MediaInfo is stored when none is present.
        this.mLastMediaInfo = args.mediaInfo != null ? args.mediaInfo.clone() : new MediaInfo();
        raiseEvent(EVENT_MEDIA_SAVED, args);
        // Only the save that matches the pending raw-photo handle ends the capture. Other saves
        // just raise EVENT_MEDIA_SAVED.
        if (this.mSaveRawMediaHandle != args.savingHandle) {
            return;
        }
        setReadOnlyProperty(PROPERTY_IS_CAPTURING_RAW_PHOTO, Boolean.valueOf(false));
        this.mSaveRawMediaHandle = null;
        endTakePicture(args.captureHandle);
        if (this.mCameraActivity != null) {
            this.mCameraActivity.completeTakingPicture(args.captureHandle);
        }
    }

    public Handle changeMode(CameraMode mode) {
        LOG.V("CameraThread", "changeMode(", mode, ") - start");
        final ModeChangeHandle handle = new ModeChangeHandle(mode);
        LOG.V("CameraThread", "changeMode() - Create handle : ", handle);
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    changeModeInternal(handle);
                }
            });
        } else {
            changeModeInternal(handle);
        }
        return handle;
    }

    final void changeModeInternal(ModeChangeHandle handle) {
        LOG.V("CameraThread", "changeModeInternal(", handle.targetMode, ") - start");
        LOG.V("CameraThread", "changeModeInternal() - Handle : ", handle);
        // Any earlier postponed request is dropped first. Only the latest mode change can wait on
        // a photo capture, and it is re-stored below if it has to wait again.
        this.mPendingModeChangeHandle = null;
        // A request for the mode already active still raises modeChangedEvent, so the caller
        // holding this handle is always answered.
        if (this.mode.isValueEquals(handle.targetMode)) {
            LOG.W("CameraThread", "changeModeInternal() - Change to same mode");
            this.modeChangedEvent.raise(this, new CameraModeChangeEventArgs(handle, handle.targetMode));
            return;
        }
        switch (handle.targetMode) {
            case Video:
                if (this.isTakingPicture.getValue().booleanValue()) {
                    LOG.E("CameraThread", "changeModeInternal() - Waiting for taking picture");
                    // Switching to Video is deferred while a picture is being taken. The handle is
                    // kept in mPendingModeChangeHandle, and no event is raised for it yet.
                    this.mPendingModeChangeHandle = handle;
                    return;
                }
                break;
            case Photo:
                // Switching to Photo stops any active recording first. If no recording is active,
                // this case falls through to the shared code below.
                if (this.recordingState.isValueEquals(RecordingState.Started) && this.mCurrentVideoCaptureHandle != null) {
                    stopVideoRecordingInternal(this.mCurrentVideoCaptureHandle, false, false);
                    break;
                }
        }
        this.mode.setValue(this.mPropertyOwnerKey, handle.targetMode);
        // A running preview is restarted so the new mode takes effect. Otherwise only the cached
        // camera parameters are invalidated.
        if (this.isPreviewStarted.getValue().booleanValue()) {
            stopPreview();
            startPreviewInternal(handle, null);
        } else {
            invalidateCameraParameters();
        }
        this.modeChangedEvent.raise(this, new CameraModeChangeEventArgs(handle, handle.targetMode));
        LOG.V("CameraThread", "changeModeInternal(", this.mode, ") - end");
    }

    public final void bindProperties(Property<?> source, Property<?> target) {
        threadAccessCheck();
        if (source == null) {
            Debugger.printArgumentNullLog("source");
            throw new IllegalArgumentException();
        } else if (target == null) {
            Debugger.printArgumentNullLog("target");
            throw new IllegalArgumentException();
        } else if (source.checkOwnerKey(this.mPropertyOwnerKey)) {
            LOG.E("CameraThread", "bindProperty() - Cannot bind from CameraThread's property");
            throw new IllegalArgumentException();
        } else if (target.checkOwnerKey(this.mPropertyOwnerKey)) {
            LOG.W("CameraThread", "Bind [" + source.name + "] to [" + target.name + "]");
            target.bind(source, this.mPropertyOwnerKey);
        } else {
            LOG.E("CameraThread", "bindProperty() - Can only bind to CameraThread's property");
            throw new IllegalArgumentException();
        }
    }

    public void setFlashMode(FlashMode flashMode) {
        if (Thread.currentThread() != this) {
            MessageUtil.sendMessageObject(this.mCameraHandler, 10021, 0, 0, flashMode);
        } else {
            setFlashModeInternal(flashMode);
        }
    }

    private void setFlashModeInternal(FlashMode flashMode) {
        this.flashMode.setValue(this.mPropertyOwnerKey, flashMode);
        // Another 10021 message is already queued, which means a newer flash mode is coming. The
        // driver write is skipped so only the last value is sent to the camera. The property is
        // still updated first.
        if (MessageUtil.hasMessage(this.mCameraHandler, 10021)) {
            LOG.W("CameraThread", "setFlashModeInternal() - Other set flash mode message behind, skip");
        } else if (this.mCamController == null) {
            LOG.W("CameraThread", "setFlashModeInternal() - No camera controller");
        } else {
            LOG.W("CameraThread", "setFlashModeInternal() - Set flash mode to : " + flashMode);
            this.mCamController.setFlashMode(flashMode.value);
            this.mCamController.doSetCameraParameters();
        }
    }

    public final void setFirstFrameCacheState(final boolean cached) {
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    setFirstFrameCacheStateInternal(cached);
                }
            });
        } else {
            setFirstFrameCacheStateInternal(cached);
        }
    }

    final void setFirstFrameCacheStateInternal(boolean cached) {
        LOG.V("CameraThread", "setFirstFrameCacheStateInternal(", Boolean.valueOf(cached), ")");
        if (this.mIsFirstFrameCached != cached) {
            this.mIsFirstFrameCached = cached;
            // Camera parameters are re-applied only when the cache state actually changes, and
            // never on low-end devices.
            if (!DisplayDevice.isLowEndDevice() && this.mCamController != null) {
                this.mCamController.doSetCameraParameters();
            }
        }
    }

    public final void setCaptureRotation(UIRotation newRotation) {
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "setCaptureRotation(", newRotation, ") - Called from another thread");
            // Uses resend rather than send, presumably so a queued rotation message is replaced
            // instead of stacking up. The code shown does not prove that.
            MessageUtil.resendMessageObject(this.mCameraHandler, 10050, 0, 0, newRotation);
            return;
        }
        setCaptureRotationInternal(newRotation);
    }

    private void setCaptureRotationInternal(UIRotation newRotation) {
        LOG.V("CameraThread", "setCaptureRotationInternal(", newRotation, ")");
        // A null rotation falls back to Landscape.
        if (newRotation == null) {
            newRotation = UIRotation.Landscape;
        }
        if (DisplayDevice.isMTKPlatform()) {
            setCaptureRotationToMTKDriver(newRotation);
        }
        this.captureRotation.setValue(this.mPropertyOwnerKey, newRotation);
    }

    private void setCaptureRotationToMTKDriver(UIRotation newRotation) {
        if (this.mCamController != null) {
            int orientation;
            int deviceOrientation = newRotation.deviceOrientation;
            if (this.cameraType.getValue().is3DCamera()) {
                LOG.V("CameraThread", "setCaptureRotationToMTKDriver() - Set rotation landscape while 3D photo mode");
                // 3D cameras are always given rotation 0, which is landscape.
                orientation = 0;
            } else if (this.cameraType.getValue().isFrontCamera()) {
                // The +360 keeps the result non-negative before the modulo. Example: sensor
                // orientation 270 and device orientation 90 give (270-90+360)%360 = 180. The back
                // camera instead adds: 90+90 gives 180.
                orientation = (this.cameraType.getValue().orientation - deviceOrientation) + 360;
                orientation %= 360;
            } else {
                orientation = (this.cameraType.getValue().orientation + deviceOrientation) % 360;
            }
            LOG.W("CameraThread", "setCaptureRotationToMTKDriver() - Set rotation : " + orientation);
            this.mCamController.setRotation(orientation);
            this.mCamController.doSetCameraParameters();
        }
    }

    public final void enableSoundEffect() {
        LOG.V("CameraThread", "enableSoundEffect()");
        threadAccessCheck();
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("active_ap=Camcorder;sound_effect_enable=on");
        } else {
            LOG.E("CameraThread", "enableSoundEffect() - No IAudioManager interface");
        }
    }

    public final void disableSoundEffect() {
        LOG.V("CameraThread", "disableSoundEffect()");
        threadAccessCheck();
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("active_ap=Camcorder;sound_effect_enable=off");
        } else {
            LOG.E("CameraThread", "disableSoundEffect() - No IAudioManager interface");
        }
    }

    public final void setSoundEffect(boolean isStereo, UIRotation rotation) {
        LOG.V("CameraThread", "setSoundEffect(hasEffect=", Boolean.valueOf(isStereo), ", rotation=", rotation, ")");
        threadAccessCheck();
        // Stereo sound effects follow the UI rotation: Landscape and InverseLandscape map to the
        // left and right landscape values, and every other rotation maps to Portrait. Mono is used
        // when isStereo is false.
        if (isStereo) {
            switch (rotation) {
                case Landscape:
                    setHWSoundEffect("Landscape_Left");
                    return;
                case InverseLandscape:
                    setHWSoundEffect("Landscape_Right");
                    return;
                default:
                    setHWSoundEffect("Portrait");
                    return;
            }
        }
        setHWSoundEffect("Mono");
    }

    private void setHWSoundEffect(String orientationStr) {
        LOG.V("CameraThread", "setHWSoundEffect(", orientationStr, ")");
        if (this.mAudioManager != null) {
            // Accepts either a bare orientation value or a full parameter string that already
            // carries the prefix, so the prefix is never added twice.
            if (orientationStr.startsWith("active_ap=Camcorder;dolby_srs_eq=")) {
                this.mAudioManager.setParameters(orientationStr);
                return;
            } else {
                this.mAudioManager.setParameters("active_ap=Camcorder;dolby_srs_eq=" + orientationStr);
                return;
            }
        }
        LOG.E("CameraThread", "setHWSoundEffect() - No IAudioManager interface");
    }

    public void disableVibration() {
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    disableVibrationInternal();
                }
            });
        } else {
            disableVibrationInternal();
        }
    }

    final void disableVibrationInternal() {
    }

    public void enableVibration() {
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    enableVibrationInternal();
                }
            });
        } else {
            enableVibrationInternal();
        }
    }

    final void enableVibrationInternal() {
    }
}
