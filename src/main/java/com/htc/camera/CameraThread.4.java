package com.htc.camera;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.IVideoSceneController;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ThumbnailEventArgs;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveVideoTask;
import com.htc.camera.property.Property;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, CameraActivityHost {
    public static final PropertyKey<IStorage> PROPERTY_STORAGE;
    public static final DCFInfo VIDEO_DCF_INFO;
    public Property<CameraType> cameraType;
    public Event<CaptureEventArgs> captureCanceledEvent;
    public Event<CaptureEventArgs> captureStoppedEvent;
    public Property<Boolean> isPreviewStarted;
    public Property<Boolean> isRecording;
    private IAudioManager mAudioManager;
    private boolean mCanSetPreviewCallback;
    private CameraThreadComponentManager mComponentManager;
    volatile CaptureHandle mCurrentPhotoCaptureHandle;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private boolean mIsVideoRecordingStarted;
    private IMediaFileWriter mMediaFileWriter;
    private boolean mPendingCloseCamera;
    private boolean mPendingExit;
    Handle mPreviewCallbackTimerHandle;
    private long mRecordingStartTime;
    private Handle mRecordingStopSoundHandle;
    private FileFormat mRecordingVideoFileFormat;
    private Path mRecordingVideoFilePath;
    private Path mRequestedFilePath;
    private ISettingsManager mSettingsManager;
    TimerControllerBase mTimeoutController;
    private volatile VideoRecorderControl mVideoCaptureHandler;
    public Property<CameraMode> mode;
    public Property<Object> previewOutputTarget;
    public Event<EventArgs> previewStoppedEvent;
    public Event<EventArgs> previewStoppingEvent;
    public Property<RecordingState> recordingState;
    public Property<TakingPictureState> takingPictureState;
    public Event<ThumbnailEventArgs> videoThumbnailCreatedEvent;
    private final Object mPropertyOwnerKey = new Object();
    HTCCamera mCameraActivity = null;
    private StopWatch mRecordingTimer = new StopWatch();
    private MainHandler mCameraHandler;
    private CameraController mCamController;
    private MediaRecorder mRecorder;
    private final Semaphore m_SemaphoreRecording;

    /** Receives raw preview frames from the camera thread. */
    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] frameData);
    }

    /**
     * Stops the preview. A non-null lock makes a call from another thread wait until the
     * camera thread has stopped the preview.
     */
    private final void stopPreview(final Object lock) {
        // On the camera thread the stop runs inline and notifies any waiter holding the lock.
        if (Thread.currentThread() == this) {
            LOG.V("CameraThread", "stopPreview() - start sync");
            if (lock == null) {
                stopPreviewInternal();
            } else {
                synchronized (lock) {
                    stopPreviewInternal();
                    lock.notifyAll();
                }
            }
            LOG.V("CameraThread", "stopPreview() - end sync");
        } else if (this.mCameraHandler != null) {
            if (lock == null) {
                LOG.V("CameraThread", "stopPreview() - start async");
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        stopPreviewInternal();
                    }
                });
                LOG.V("CameraThread", "stopPreview() - end async");
            } else {
                // The lock is held before posting the task, so the camera thread cannot reach
                // notifyAll until this thread is inside wait; an earlier notify would be lost and
                // the wait would never end.
                synchronized (lock) {
                    LOG.V("CameraThread", "stopPreview() - start sync (cross-thread)");
                    invokeAsync(new Runnable() {
                        @Override
                        public void run() {
                            stopPreview(lock);
                        }
                    });
                    try {
                        // An interrupt ends the wait early, so the caller may return before the
                        // preview has stopped.
                        lock.wait();
                    } catch (InterruptedException e) {
                        LOG.E("CameraThread", "stopPreview() - Interrupted", e);
                    }
                    LOG.V("CameraThread", "stopPreview() - end sync (cross-thread)");
                }
            }
        } else {
            // Without a handler the request is dropped and a synchronous caller does not wait.
            LOG.E("CameraThread", "Cannot stop preview because there is no handler for camera thread");
        }
    }

    static {
        PROPERTY_STORAGE = new PropertyKey<>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);
        // Video file numbering uses the "counter_video" counter, starting at 100 with no practical
        // upper limit.
        VIDEO_DCF_INFO = new DCFInfo("MEDIA", "VIDEO", null, "counter_video", 100, Integer.MAX_VALUE);
    }

    /**
     * Must run on the camera thread. Returns InvalidState when the camera is closed or the preview
     * resource is not ready, and UnknownError when the device throws.
     */
    public final CameraPreviewStartResult startPreviewSilently(boolean restartPreview) {
        Throwable e;
        threadAccessCheck();
        if (this.mCamController == null) {
            LOG.E("CameraThread", "startPreviewSilently() - Camera is not open");
            return CameraPreviewStartResult.InvalidState;
        }
        // The preview resource lock keeps the resource from being torn down between the readiness
        // check and the device call.
        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
            if (this.mCameraActivity.isPreviewResourceReady()) {
                CameraPreviewStartResult result;
                try {
                    // A preview that is already running is stopped first when restartPreview is
                    // true.
                    if (restartPreview) {
                        this.mCamController.stopPreview();
                    }
                    LOG.V("CameraThread", "startPreviewSilently() - mCameraDevice.startPreview() - Start");
                    this.mCamController.startPreview();
                    LOG.V("CameraThread", "startPreviewSilently() - mCameraDevice.startPreview() - End");
                    result = CameraPreviewStartResult.Successful;
                    return result;
                } catch (Throwable e2) {
                    e = e2;
                    LOG.E("CameraThread", "startPreviewSilently() - Start preview failed", e);
                    result = CameraPreviewStartResult.UnknownError;
                    return result;
                }
            }
            LOG.E("CameraThread", "startPreviewSilently() - Preview resource is unavailable");
            return CameraPreviewStartResult.InvalidState;
        }
    }

    /**
     * Drops queued preview-start messages 10001 and 10002 so a start requested earlier does not
     * run after this call.
     */
    public final void cancelStartingPreview() {
        MessageUtil.removeMessage(this.mCameraHandler, 10001);
        MessageUtil.removeMessage(this.mCameraHandler, 10002);
    }

    /**
     * The returned handle is created at once and is valid even when the restart runs later on the
     * camera thread.
     */
    public final Handle restartPreview(final CameraType targetCameraType) {
        final SessionHandle handle = new SessionHandle("RestartPreview");
        LOG.V("CameraThread", "restartPreview() - Create handle : ", handle);
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "restartPreview() - Called from another thread");
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    stopPreview();
                    startPreviewInternal(handle, targetCameraType);
                }
            });
        } else {
            stopPreview();
            startPreviewInternal(handle, targetCameraType);
        }
        return handle;
    }

    /**
     * Must run on the camera thread; a null task throws IllegalArgumentException. Fields the
     * caller left unset are filled from the current recording, so this must run before those
     * fields are replaced by the next recording.
     */
    public final void saveVideo(SaveVideoTask task) {
        threadAccessCheck();
        if (task == null) {
            Debugger.printArgumentNullLog("task");
            throw new IllegalArgumentException();
        }
        if (this.mMediaFileWriter != null) {
            if (task.filePath == null) {
                task.filePath = this.mRecordingVideoFilePath;
            }
            if (task.dcfInfo == null) {
                task.dcfInfo = VIDEO_DCF_INFO;
            }
            // A duration of zero or less means unset and is taken from the recording timer.
            if (task.duration <= 0) {
                task.duration = this.mRecordingTimer.getElapsedMilliSeconds();
            }
            if (task.fileFormat == null) {
                task.fileFormat = this.mRecordingVideoFileFormat;
            }
            if (task.storage == null) {
                task.storage = getProperty(PROPERTY_STORAGE);
            }
            if (this.mMediaFileWriter.saveMedia(task) == null) {
                LOG.E("CameraThread", "saveVideo() - Cannot save video information");
            }
        } else {
            LOG.E("CameraThread", "saveVideo() - No IMediaFileWriter interface");
        }
    }

    public final void stopPreview() {
        stopPreview(false);
    }

    /**
     * Synchronous stopping uses a fresh object as the lock for one wait and notify pair.
     */
    public final void stopPreview(boolean stopSync) {
        stopPreview(stopSync ? new Object() : null);
    }

    /**
     * Does nothing when the preview is not started, so repeated calls are harmless.
     */
    final void stopPreviewInternal() {
        if (this.isPreviewStarted.getValue().booleanValue()) {
            // Preview callbacks are blocked and cleared before the device stops so no frame
            // arrives while teardown is in progress.
            this.mCanSetPreviewCallback = false;
            clearPreviewCallback();
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
            this.previewStoppingEvent.raise(this, EventArgs.empty);
            // The preview-callback timeout is cancelled so it cannot fire after the preview is
            // gone.
            if (this.mPreviewCallbackTimerHandle != null) {
                this.mTimeoutController.stopTimer(this.mPreviewCallbackTimerHandle);
                this.mPreviewCallbackTimerHandle = null;
            }
            LOG.V("CameraThread", "before stopPreview");
            this.mCamController.stopPreview();
            LOG.V("CameraThread", "after stopPreview");
            // previewStoppedEvent is raised before isPreviewStarted becomes false, so listeners
            // still see the started state.
            this.previewStoppedEvent.raise(this, EventArgs.empty);
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.previewOutputTarget.setValue(this.mPropertyOwnerKey, null);
        }
    }

    /**
     * A null handle is ignored. With synchronize set and called from another thread, the call
     * blocks until endCaptureVideo releases the recording semaphore; on the camera thread it never
     * blocks, which would deadlock.
     */
    public final void stopVideoRecording(final CaptureHandle relatedHandle, final boolean playShutter, boolean synchronize) {
        if (relatedHandle == null) {
            LOG.E("CameraThread", "stopVideoRecording() - Null handle");
            return;
        }
        LOG.V("CameraThread", "stopVideoRecording() - Handle : '", relatedHandle.name, "'");
        final Semaphore semaphore = new Semaphore(0);
        boolean isHandlerThread = Thread.currentThread() == this;
        if (!isHandlerThread) {
            if (this.mCameraHandler != null) {
                LOG.V("CameraThread", "stopVideoRecording() - Stop recording asynchronuously");
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Released when the task starts, so the waiter knows the stop has begun
                        // before it waits on the recording semaphore.
                        semaphore.release();
                        stopVideoRecordingInternal(relatedHandle, playShutter, false);
                    }
                });
            } else {
                LOG.E("CameraThread", "stopVideoRecording() - No camera thread handler");
                // Released so a synchronous caller does not wait on a task that was never queued.
                semaphore.release();
            }
        } else {
            semaphore.release();
            stopVideoRecordingInternal(relatedHandle, playShutter, false);
        }
        if (synchronize && !isHandlerThread) {
            LOG.W("CameraThread", "stopVideoRecording() - Wait for recording stop - start");
            try {
                semaphore.acquire();
                // Acquire and release at once only waits for endCaptureVideo to free the semaphore
                // and leaves its count unchanged.
                this.m_SemaphoreRecording.acquire();
                this.m_SemaphoreRecording.release();
            } catch (InterruptedException ie) {
                LOG.E("CameraThread", "stopVideoRecording() - Wait for recording stop - interrupted", ie);
            }
            LOG.W("CameraThread", "stopVideoRecording() - Wait for recording stop - end");
        }
    }

    /**
     * Must run on the camera thread. Only the current video handle is accepted; any other handle
     * is logged and ignored.
     */
    final void stopVideoRecordingInternal(CaptureHandle captureHandle, boolean playShutter, boolean delayed) {
        if (captureHandle == null) {
            LOG.E("CameraThread", "stopVideoRecordingInternal() - Null handle");
        } else if (this.mCurrentVideoCaptureHandle != captureHandle) {
            LOG.E("CameraThread",
                    new StringBuilder().append("stopVideoRecordingInternal() - Invalid handle, current handle : '")
                    .append(this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null")
                    .append("'").toString());
        } else {
            // When stop arrives before recording really started, only the Starting state is
            // accepted; the pending start message is dropped and a cancel is raised, then cleanup
            // continues with nothing to stop on the recorder.
            if (!this.mIsVideoRecordingStarted) {
                if (!this.recordingState.isValueEquals(RecordingState.Starting)) {
                    LOG.E("CameraThread",
                            "stopVideoRecordingInternal() - Invalid state : "
                            + String.valueOf(this.recordingState.getValue()));
                    return;
                }
                LOG.W("CameraThread", "stopVideoRecordingInternal() - stop video recording before recording started");
                // Removing the queued start message keeps a cancelled recording from beginning
                // after this stop has already run.
                this.mCameraHandler.removeMessages(10045);
                this.captureCanceledEvent.raise(this, new CaptureEventArgs(captureHandle));
            }
            LOG.V("CameraThread", "stopVideoRecordingInternal() - Handle : '", captureHandle.name, "'");
            if (this.mIsVideoRecordingStarted) {
                // Recordings must last at least 1200 ms; otherwise the stop is postponed.
                long elapsedTime = SystemClock.elapsedRealtime() - this.mRecordingStartTime;
                if (elapsedTime < 1200L) {
                    // For example, a stop 400 ms after start waits another 800 ms before the
                    // recorder is stopped.
                    long remainingTime = 1200L - elapsedTime;
                    LOG.W("CameraThread",
                            "stopVideoRecordingInternal() - Recording duration is too short, stop recording "
                            + remainingTime + " ms later");
                    Message message = Message.obtain(this.mCameraHandler, 10046,
                            new Object[]{captureHandle, Boolean.valueOf(playShutter), Boolean.valueOf(delayed)});
                    // A delayed retry is posted only once; when the call is itself the retry, or
                    // posting fails, the thread sleeps instead so the minimum length still holds.
                    if (!delayed && this.mCameraHandler != null
                            && this.mCameraHandler.sendMessageDelayed(message, remainingTime)) {
                        return;
                    }
                    // The message was never queued, so it is returned to the pool here rather than
                    // leaked.
                    message.recycle();
                    try {
                        Thread.sleep(remainingTime);
                    } catch (InterruptedException e) {
                        LOG.W("CameraThread", "stopVideoRecordingInternal() - Error occurs while trying to sleep");
                    }
                }
            }
            // The handle is cleared before any stopping work so a second stop request with the
            // same handle is rejected as invalid.
            this.mCurrentVideoCaptureHandle = null;
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Stopping);
            if (DisplayDevice.supportStereoRecord()) {
                CameraSettings settings = this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                // Skipped only when the user chose to record without audio.
                boolean isAudioRecorded = !(FeatureConfig.canSelectRecordWithAudio() && settings != null
                        && !settings.getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO).booleanValue());
                if (isAudioRecorded) {
                    disableSoundEffect();
                }
            }
            // A photo capture in progress is cancelled first because it would otherwise keep
            // running against a device that is being reconnected.
            if (this.mCurrentPhotoCaptureHandle != null) {
                LOG.W("CameraThread", "stopVideoRecordingInternal() - Cancel taking picture");
                cancelTakingPicture();
            }
            if (this.mRecordingTimer.isStarted()) {
                this.mRecordingTimer.stop();
            }
            long elapsedMilliSeconds = this.mRecordingTimer.getElapsedMilliSeconds();
            LOG.V("CameraThread", "stopVideoRecordingInternal() - CaptureDuration:" + elapsedMilliSeconds);
            IVideoSceneController sceneController = this.mComponentManager.getComponent(IVideoSceneController.class);
            // Slow-motion duration is scaled by the playback speed; with speed 4.0 and 3000 ms
            // recorded, the saved duration is 12000 ms.
            if (sceneController != null && sceneController.isSlowMotionEnable.getValue().booleanValue()) {
                elapsedMilliSeconds = (long) (sceneController.slowMotionSpeed.getValue().floatValue() * elapsedMilliSeconds);
            }
            boolean isHandledByComponent;
            boolean isStopped;
            // With no recorder there is nothing to stop, so the stop counts as successful and the
            // default save path runs.
            if (this.mRecorder != null) {
                isHandledByComponent = false;
                try {
                    // A component that returns true takes over stopping and saving; then neither
                    // saveVideo nor endCaptureVideo runs here and that component becomes
                    // responsible for ending the capture.
                    if (this.mVideoCaptureHandler != null
                            && this.mVideoCaptureHandler.stopVideoRecording(captureHandle, this.mRecorder)) {
                        LOG.V("CameraThread", "stopVideoRecordingInternal() - Video recording process is handled by '",
                                ((Component) this.mVideoCaptureHandler).getName(), "'");
                        isHandledByComponent = true;
                    } else {
                        isHandledByComponent = false;
                    }
                    if (!isHandledByComponent) {
                        LOG.V("CameraThread", "stopVideoRecordingInternal() - Use default stop recording process");
                        this.mRecorder.stop();
                        resetServiceModeVideoFileDescriptor();
                    }
                    isStopped = true;
                } catch (RuntimeException e) {
                    LOG.E("CameraThread", "mRecorder.stop() - Runtime exception caught", e);
                    isStopped = false;
                } catch (Throwable e) {
                    LOG.E("CameraThread", "mRecorder.stop() - Throwable caught", e);
                    isStopped = false;
                }
            } else {
                isHandledByComponent = false;
                isStopped = true;
            }
            // After recording the recorder held the camera, so the device is reconnected and its
            // preview stopped; endCaptureVideo later marks the preview as not started for this
            // reason.
            if (this.mIsVideoRecordingStarted) {
                try {
                    this.mCamController.reconnect();
                    LOG.V("CameraThread", "stop video recording : reconnect camera device");
                } catch (IOException e) {
                    LOG.E("CameraThread", "camera reconnect exception.", e);
                }
                try {
                    this.mCamController.stopPreview();
                } catch (Exception e) {
                    LOG.E("CameraThread", "stop preview exception." + e);
                }
            }
            this.mCameraActivity.restoreBackgrounddataSetting();
            releaseMediaRecorder();
            // The stop sound is posted 150 ms later through the handler rather than played inline.
            if (playShutter && isShutterSoundNeeded() && this.mAudioManager != null) {
                Message message = Message.obtain(this.mCameraHandler, 10044, null);
                LOG.V("CameraThread", "stopVideoRecordingInternal() - delayTime: ", Long.valueOf(150L));
                this.mCameraHandler.sendMessageDelayed(message, 150L);
            }
            if (this.mIsVideoRecordingStarted) {
                // A failed stop of a short recording discards the file.
                if (!isStopped && elapsedMilliSeconds <= 5000L) {
                    ISharedBackgroundWorker backgroundWorker = this.mComponentManager.getComponent(ISharedBackgroundWorker.class);
                    if (backgroundWorker != null) {
                        // The path is read now because the field may change before the background
                        // task runs.
                        final String failedFilePath = this.mRecordingVideoFilePath == null ? null
                                : this.mRecordingVideoFilePath.getFullPath();
                        if (backgroundWorker.enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (failedFilePath != null) {
                                    new File(failedFilePath).delete();
                                }
                            }
                        }) == null) {
                            LOG.E("CameraThread",
                                    "stopVideoRecordingInternal() - Cannot delete failed video file in background thread");
                        }
                    } else {
                        LOG.E("CameraThread", "stopVideoRecordingInternal() - No ISharedBackgroundWorker interface");
                    }
                    raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DurationTooShort);
                } else {
                    if (!isStopped) {
                        LOG.V("CameraThread",
                                "stopVideoRecordingInternal() - RunTimeException happened, but its duration is more than 5 seconds, keep video");
                    }
                    Bitmap bitmap;
                    try {
                        // A null file path throws here and is caught, so the thumbnail event is
                        // then simply not raised.
                        bitmap = ThumbnailUtility.createThumbnail(this.mRecordingVideoFilePath.getFullPath(),
                                ThumbnailUtility.MediaType.MEDIA_TYPE_VIDEO);
                    } catch (Throwable e) {
                        bitmap = null;
                        if (this.mRecordingVideoFilePath != null) {
                            LOG.E("CameraThread",
                                    "Cannot create video thumbnail for '" + this.mRecordingVideoFilePath.getFullPath() + "'",
                                    e);
                        }
                    }
                    if (this.mRecordingVideoFilePath != null) {
                        this.videoThumbnailCreatedEvent.raise(this,
                                new ThumbnailEventArgs(null, this.mRecordingVideoFilePath, bitmap));
                    }
                    // The bitmap is recycled right after the event, so listeners must not hold on
                    // to it.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (!isHandledByComponent) {
                        SaveVideoTask task = new SaveVideoTask(this);
                        task.captureHandle = captureHandle;
                        task.duration = elapsedMilliSeconds;
                        task.isSlowMotion = sceneController != null
                                ? sceneController.isSlowMotionEnable.getValue().booleanValue() : false;
                        // When recording into a file the caller asked for, a content URI from the
                        // request is passed on so the existing entry is updated instead of a new
                        // one being created.
                        if (this.mRequestedFilePath != null && this.mRequestedFilePath.equals(this.mRecordingVideoFilePath)) {
                            Uri requestedUri = this.mCameraActivity.getRequestedUri();
                            if ("content".equals(requestedUri.getScheme())) {
                                task.existentContentUri = requestedUri;
                            }
                        }
                        saveVideo(task);
                    }
                }
            }
            if (!isHandledByComponent) {
                endCaptureVideo(captureHandle);
            }
        }
    }

    private void playStopVideoRecordShutter() {
        if (this.mRecordingStopSoundHandle == null) {
            if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                this.mRecordingStopSoundHandle = this.mAudioManager.loadSoundToMemory(2131165211);
            } else {
                this.mRecordingStopSoundHandle = this.mAudioManager.loadSoundToMemory(2131165210);
            }
        }
        this.mAudioManager.playInMemorySound(this.mRecordingStopSoundHandle, 0, false);
    }

    public final void endCaptureVideo(CaptureHandle handle) {
        LOG.W("CameraThread", "endCaptureVideo() - start");
        boolean isPendingExit = false;
        boolean isPendingCloseCamera = false;
        if (handle == null) {
            LOG.E("CameraThread", "endCaptureVideo() - Null handle");
            return;
        }
        RecordingState recordingState;
        Property<RecordingState> property = this.recordingState;
        Object obj = this.mPropertyOwnerKey;
        // Outside video mode the state returns to Preparing rather than Ready.
        if (this.mode.isValueEquals(CameraMode.Video)) {
            recordingState = RecordingState.Ready;
        } else {
            recordingState = RecordingState.Preparing;
        }
        property.setValue(obj, recordingState);
        this.captureStoppedEvent.raise(this, new CaptureEventArgs(handle));
        this.isRecording.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        // The recording semaphore is released only when recording really started, matching the
        // wait in stopVideoRecording.
        if (this.mIsVideoRecordingStarted) {
            LOG.V("CameraThread", "endCaptureVideo() - Unlock semaphore");
            this.m_SemaphoreRecording.release();
        }
        enableVibration();
        // The preview counts as still running only when recording never started; otherwise the
        // device preview was stopped during the stop.
        this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(!this.mIsVideoRecordingStarted));
        this.mIsVideoRecordingStarted = false;
        // An exit or camera close put off during recording runs now, but only when no picture is
        // being taken; exit wins over close and clears both flags.
        synchronized (this) {
            switch (this.takingPictureState.getValue()) {
                case Preparing:
                case Ready:
                    if (this.mPendingExit) {
                        isPendingExit = true;
                        this.mPendingExit = false;
                        this.mPendingCloseCamera = false;
                        break;
                    } else if (this.mPendingCloseCamera) {
                        this.mPendingCloseCamera = false;
                        isPendingCloseCamera = true;
                        isPendingExit = false;
                        break;
                    }
                    break;
            }
        }
        if (isPendingExit) {
            exit();
        } else if (isPendingCloseCamera) {
            closeCamera();
        }
        LOG.W("CameraThread", "endCaptureVideo() - end");
    }

    /**
     * Off the camera thread the start is posted and the handle returned at once; null means no
     * handler existed and nothing will start.
     */
    public final CaptureHandle startVideoRecording() {
        LOG.W("CameraThread", "startVideoRecording()");
        CaptureHandle name = new CaptureHandle(CameraMode.Video, this.cameraType.getValue());
        LOG.V("CameraThread", "startVideoRecording() - Create handle : '", name.name, "'");
        if (Thread.currentThread() != this) {
            if (this.mCameraHandler != null) {
                final CaptureHandle recordingHandle = name;
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        startVideoRecordingInternal(recordingHandle, false);
                    }
                });
            } else {
                LOG.E("CameraThread", "startVideoRecording() - No camera handler");
                name = null;
            }
        } else {
            startVideoRecordingInternal(name, false);
        }
        return name;
    }
}
