package com.htc.camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.component.CameraThreadComponentFactory;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.EventMode;
import com.htc.camera.event.SingleHandlerEventArgs;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib3.media.HtcMediaRecorderUtils;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, CameraActivityHost
{
    public Property<Boolean> isVideoPauseSupported;
    private final Object    mPropertyOwnerKey                   = new Object();

    public Event<Object> HtcCallbackCaptureResultEvent;
    public Event<HtcCallbackEventArgs>      HtcCallbackReceivedEvent;
    public Event<EventArgs> autoFocusCanceledEvent;
    public Event<AutoFocusEventArgs> autoFocusFinishedEvent;
    public Event<AutoFocusEventArgs> autoFocusStartedEvent;
    public Event<AutoFocusEventArgs> autoFocusStartingEvent;
    public Event<EventArgs> cameraClosedEvent;
    public Event<EventArgs> cameraClosingEvent;
    public Event<CameraDeviceEventArgs> cameraOpenEvent;
    public Event<CameraDeviceEventArgs> cameraOpenFailedEvent;
    public Event<CameraDeviceEventArgs> cameraOpeningEvent;
    public Property<CameraType> cameraType;
    public Event<CaptureEventArgs> captureCanceledEvent;
    public Event<CaptureEventArgs> captureFailedEvent;
    public Property<UIRotation> captureRotation;
    public Event<CaptureEventArgs> captureStartedEvent;
    public Event<CaptureEventArgs> captureStartingEvent;
    public Event<CaptureEventArgs> captureStoppedEvent;
    public Event<EventArgs> deletingLatestMediaEvent;
    public Event<EventArgs> exitingEvent;
    public Event<CameraPreviewEventArgs> firstPreviewFrameReceivedEvent;
    public Property<FlashMode> flashMode;
    public Property<Boolean> hasEnoughInternalDataSpace;
    public Property<Boolean> hasMovingObjects;
    public Property<Boolean> isContinuousAFSupported;
    public Property<Boolean> isDualLensHandCovered;
    public Property<Boolean> isEyeBlinked;
    public Property<Boolean> isHdrSuggested;
    public Property<Boolean> isLowlight;
    public Property<Boolean> isPreviewStarted;
    public Property<Boolean> isRecording;
    public Property<Boolean> isTakingPicture;
    public Event<MediaEventArgs> mediaDeletedEvent;
    public Event<MediaRecorderInfoEventArgs> mediaRecorderInfoCallbackEvent;
    public Property<CameraMode> mode;
    public Event<CameraModeChangeEventArgs> modeChangeFailedEvent;
    public Event<CameraModeChangeEventArgs> modeChangedEvent;
    public Event<EventArgs> mtkMetadataCallbackEvent;
    public Event<EventArgs> mtkSmileCallbackEvent;
    public Event<RawImageEventArgs> postviewImageRetrievedEvent;
    public Event<CameraParamsSetupEventArgs> preparingParamsAfterPreviewStartEvent;
    public Event<CameraParamsSetupEventArgs> preparingParamsBeforePreviewStartEvent;
    public Event<MediaRecorderParamsSetupEventArgs> preparingParamsBeforeRecording;
    public Event<CameraParamsSetupEventArgs> preparingParamsBeforeTakingPictureEvent;
    public Event<RawImageEventArgs> previewFrameRetrievedEvent;
    public Property<Object> previewOutputTarget;
    public Property<Size> previewSize;
    public Event<CameraPreviewEventArgs> previewStartFailedEvent;
    public Event<CameraPreviewEventArgs> previewStartedEvent;
    public Event<CameraPreviewEventArgs> previewStartingEvent;
    public Event<EventArgs> previewStoppedEvent;
    public Event<EventArgs> previewStoppingEvent;
    public Event<OneValueEventArgs<Object>> recordingFailedEvent;
    public Property<RecordingState> recordingState;
    public Event<Object> requestCloseCameraEvent;
    public Event<SingleHandlerEventArgs> requestDeleteLatestMediaEvent;
    public Event<Object> requestOpenCameraEvent;
    public Event<EventArgs> savingImageEvent;
    public Event<CaptureEventArgs> shutterEvent;
    public Property<StorageState> storageState;
    public Event<OneValueEventArgs<Object>> takingPictureFailedEvent;
    HTCCamera               mCameraActivity                     = null;

    private volatile CaptureHandle          mCurrentVideoCaptureHandle;
    private static final int BUILD_SDK_INT = Build.VERSION.SDK_INT;
    private StopWatch                       mRecordingTimer                     = new StopWatch();
    Handler                                 mUIHandler;
    private MediaRecorder                   mRecorder;
    private volatile VideoRecorderControl    mVideoCaptureHandler;
    private IAudioManager                   mAudioManager;
    TimerControllerBase mTimeoutController;

    /**
     * This can be called from any thread. Off this thread the work is posted to the camera
     * thread's queue and runs later, so the state change is not yet visible when this returns.
     */
    public final void pauseVideoRecording() {
        if (Thread.currentThread() != this) {
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    pauseVideoRecordingInternal();
                }
            });
        } else {
            pauseVideoRecordingInternal();
        }
    }

    final void pauseVideoRecordingInternal() {
        // Pausing is only valid from Started. Any other state, including Pausing or Paused, is
        // logged and ignored, so repeated pause requests are harmless.
        if (this.recordingState.equals(RecordingState.Started)) {
            // The transient Pausing state is published before the recorder is touched, so
            // observers can tell that a pause is in progress.
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Pausing);
            try {
                boolean usedExtVCH = false;
                if (this.mVideoCaptureHandler != null) {
                    // A registered video capture handler may take over the pause. If it returns
                    // true, the default recorder pause below is skipped entirely.
                    usedExtVCH = this.mVideoCaptureHandler.pauseVideoRecording(mCurrentVideoCaptureHandle, mRecorder);
                    if (usedExtVCH) {
                        LOG.V("CameraThread", "pauseVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'");
                    }
                }

                if (!usedExtVCH) {
                    LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal() - Use default pause recording process"});
                    // MediaRecorder.pause() exists only from API level 24, so older builds go
                    // through the HtcMediaRecorderUtils extension instead.
                    if (BUILD_SDK_INT >= 24) {
                        this.mRecorder.pause();
                        LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal() - mRecorder.pause()"});
                    } else {
                        HtcMediaRecorderUtils.pauseEx(this.mRecorder);
                    }
                }

                // The stopwatch stops only after the recorder pause has succeeded, so paused time
                // is left out of the recorded duration.
                this.mRecordingTimer.stop();
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
            } catch (Throwable e) {
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
                LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal() - video recording paused fail:" + e.getMessage()});
            }

            LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal()"});
        } else {
            LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal() - video recording is not in Started state"});
        }

    }

    /**
     * Like pauseVideoRecording, this posts to the camera thread when called from another thread
     * and runs inline otherwise.
     */
    public final void resumeVideoRecording() {
        if (Thread.currentThread() != this) {
            this.invokeAsync(new Runnable() {
                public void run() {
                    CameraThread.this.resumeVideoRecordingInternal();
                }
            });
        } else {
            this.resumeVideoRecordingInternal();
        }
    }

    final void resumeVideoRecordingInternal() {
        // Resume is only valid from Paused. Any other state is logged and ignored.
        if (this.recordingState.equals(RecordingState.Paused)) {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Resuming);

            try {
                boolean usedExtVCH = false;
                if (this.mVideoCaptureHandler != null) {
                    // As with pause, an external handler that returns true replaces the default
                    // recorder resume.
                    usedExtVCH = this.mVideoCaptureHandler.resumeVideoRecording(mCurrentVideoCaptureHandle, mRecorder);
                    if (usedExtVCH) {
                        LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'"});
                    }
                }

                if (!usedExtVCH) {
                    LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - Use default resume recording process"});
                    // MediaRecorder.resume() likewise needs API level 24 or later.
                    if (BUILD_SDK_INT >= 24) {
                        this.mRecorder.resume();
                        LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - mRecorder.resume()"});
                    } else {
                        HtcMediaRecorderUtils.resumeEx(this.mRecorder);
                    }
                }

                // The timer restarts only after the recorder has resumed, so the duration keeps
                // counting from where the pause left it.
                this.mRecordingTimer.start();
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
            } catch (Throwable e) {
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
                LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - video recording resume failed:" + e.getMessage()});
            }

            LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal()"});
        } else {
            LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - video recording is not in Paused state"});
        }

    }

    // Chooses the MediaRecorder video encoder for the given resolution.
    private int getVideoEncoder(Resolution resolution) {
        // The default is used for every resolution not matched below.
        int encoder = 2;
        // The QCIF resolutions follow the configured MMS encoder. Any other value, or none, keeps
        // the default rather than 1, the H263 choice.
        if (!resolution.equals(Resolution.Video_QCIF) && !resolution.equals(Resolution.Video_QCIF_Service)) {
            if (resolution.equals(Resolution.Video_720p) || resolution.equals(Resolution.Video_720p_Online)) {
                encoder = 2;
            } else if (resolution.equals(Resolution.Video_3840x2176) && DisplayDevice.isMTKPlatform() && isCodecSupported("video/hevc", true)) {
                encoder = 102;
            } else if (DisplayDevice.notSupportH264()) {
                encoder = 3;
            }
        } else {
            String encoderName = FeatureConfig.getMMSVideoEncoder();
            encoder = !"H263".equals(encoderName) ? 2 : 1;
        }

        return encoder;
    }

    /**
     * Each teardown step is guarded separately, so a RuntimeException in one of them still lets
     * the later steps run and the field still gets cleared.
     */
    private void releaseMediaRecorder() {
        LOG.V("CameraThread", "releaseMediaRecorder()");
        if (this.mRecorder != null) {
            try {
                // The info listener is detached first, so no callback reaches this thread while
                // the recorder is being torn down.
                this.mRecorder.setOnInfoListener(null);
            } catch (RuntimeException e) {
                LOG.E("CameraThread", "mRecorder.setOnInfoListener(null - Runtime exception caught", e);
            }

            try {
                this.mRecorder.reset();
            } catch (RuntimeException e) {
                LOG.E("CameraThread", "mRecorder.reset() - Runtime exception caught", e);
            }

            try {
                this.mRecorder.release();
            } catch (RuntimeException e) {
                LOG.E("CameraThread", "mRecorder.release() - Runtime exception caught", e);
            }

            this.mRecorder = null;
        }

        // Audio settings are restored even when there was no recorder to release.
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("CAMCORDER_MODE=OFF");
            this.mAudioManager.setNotificationStreamMute(false);
        }

    }

    private volatile CameraType                   mInitialCameraType;
    private volatile boolean                mOpenCameraDirectlyWhenStart;
    private BaseObjectProxy                 mBaseObjectProxy;
    private CameraThreadComponentFactory    mComponentFactory;
    private CameraThreadComponentManager    mComponentManager;
    private volatile Handle mStartProfTimer;
    private ISettingsManager                mSettingsManager;

    /**
     * This drops only the references to the activity and the UI handler. Later code that reaches
     * them through this thread must handle null.
     */
    public void release() {
        this.mCameraActivity = null;
        this.mUIHandler = null;
    }

    public void run() {
        try {
            LOG.V("CameraThread", "***** START *****");
            this.mStartProfTimer = Profiler.startTimer("CameraThread.Run");
            if (this.mCameraActivity != null) {
                Profiler.checkInterval(this.mCameraActivity.getOnCreateProfTimer(), this.mStartProfTimer);
            }

            // The looper has to be prepared before the handler is created, because the handler
            // binds to the current thread's looper.
            Looper.prepare();
            this.mCameraHandler = new MainHandler(this);
            ThreadMonitor threadMonitor = mCameraActivity.getThreadMonitor();
            if (threadMonitor != null) {
                threadMonitor.startMonitorCurrentThread();
            }
            // All properties and events are created here, on this thread, rather than in the
            // constructor. Callers must not touch them until the UI is told the thread is running.
            this.mBaseObjectProxy = new BaseObjectProxy(this, "CameraThread");
            this.cameraType = Property.createAsReadOnly("CameraThread.CameraType", this.mPropertyOwnerKey, CameraType.Main);
            this.captureRotation = Property.createAsReadOnly("CameraThread.CaptureRotation", this.mPropertyOwnerKey, UIRotation.Landscape);
            this.flashMode = Property.createAsReadOnly("CameraThread.FlashMode", this.mPropertyOwnerKey, FlashMode.Auto);
            this.hasEnoughInternalDataSpace = Property.createAsReadOnlyBoolean("CameraThread.HasEnoughInternalDataSpace", this.mPropertyOwnerKey, true);
            this.hasMovingObjects = Property.createAsReadOnlyBoolean("CameraThread.HasMovingObjects", this.mPropertyOwnerKey);
            this.isDualLensHandCovered = Property.createAsReadOnlyBoolean("CameraThread.IsDualLensHandCovered", this.mPropertyOwnerKey);
            this.isEyeBlinked = Property.createAsReadOnlyBoolean("CameraThread.IsEyeBlinked", this.mPropertyOwnerKey);
            this.isHdrSuggested = Property.createAsReadOnlyBoolean("CameraThread.IsHdrSuggested", this.mPropertyOwnerKey);
            this.isLowlight = Property.createAsReadOnlyBoolean("CameraThread.IsLowlight", this.mPropertyOwnerKey);
            this.isPreviewStarted = Property.createAsReadOnlyBoolean("CameraThread.IsPreviewStarted", this.mPropertyOwnerKey);
            this.isRecording = Property.createAsReadOnlyBoolean("CameraThread.IsRecording", this.mPropertyOwnerKey);
            this.isTakingPicture = Property.createAsReadOnlyBoolean("CameraThread.IsTakingPicture", this.mPropertyOwnerKey);
            this.isVideoPauseSupported = Property.createAsReadOnlyBoolean("CameraThread.IsVideoPauseSupported", this.mPropertyOwnerKey, true);
            this.mode = Property.createAsReadOnly("CameraThread.Mode", this.mPropertyOwnerKey, this.mInitialMode);
            // Unlike the read-only properties, these are created with Property.create and an extra
            // flag argument.
            this.previewOutputTarget = Property.create("CameraThread.PreviewOutputTarget", 1, this.mPropertyOwnerKey, null);
            this.previewSize = Property.create("CameraThread.PreviewSize", 1, this.mPropertyOwnerKey, null);
            this.recordingState = Property.createAsReadOnly("CameraThread.RecordingState", this.mPropertyOwnerKey, RecordingState.Preparing);
            this.storageState = Property.create("CameraThread.StorageState", 7, this.mPropertyOwnerKey, StorageState.OK);
            this.isContinuousAFSupported = Property.createAsReadOnlyBoolean("CameraThread.SupportCAF", this.mPropertyOwnerKey);
            this.takingPictureState = Property.createAsReadOnly("CameraThread.TakingPictureState", this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.zoomRange = Property.create("CameraThread.ZoomRange", 1, this.mPropertyOwnerKey, null);
            this.zoomValue = Property.createAsReadOnly("CameraThread.ZoomValue", this.mPropertyOwnerKey, 0);
            this.autoFocusCanceledEvent = Event.create(this, "CameraThread.AutoFocusCanceled", new EventMode[0]);
            this.autoFocusFinishedEvent = Event.create(this, "CameraThread.AutoFocusFinished", new EventMode[0]);
            this.autoFocusStartedEvent = Event.create(this, "CameraThread.AutoFocusStarted", new EventMode[0]);
            this.autoFocusStartingEvent = Event.create(this, "CameraThread.AutoFocusStarting", new EventMode[0]);
            this.cameraClosedEvent = Event.create(this, "CameraThread.CameraClosed", new EventMode[0]);
            this.cameraClosingEvent = Event.create(this, "CameraThread.CameraClosing", new EventMode[0]);
            this.cameraOpenEvent = Event.create(this, "CameraThread.CameraOpen", new EventMode[0]);
            this.cameraOpenFailedEvent = Event.create(this, "CameraThread.CameraOpenFailed", new EventMode[0]);
            this.cameraOpeningEvent = Event.create(this, "CameraThread.CameraOpening", new EventMode[0]);
            this.captureCanceledEvent = Event.create(this, "CameraThread.CaptureCanceled", new EventMode[0]);
            this.captureFailedEvent = Event.create(this, "CameraThread.CaptureFailed", new EventMode[0]);
            this.captureStartedEvent = Event.create(this, "CameraThread.CaptureStarted", new EventMode[0]);
            this.captureStartingEvent = Event.create(this, "CameraThread.CaptureStarting", new EventMode[0]);
            this.captureStoppedEvent = Event.create(this, "CameraThread.CaptureStopped", new EventMode[0]);
            this.deletingLatestMediaEvent = Event.create(this, "CameraThread.DeletingLatestMedia", new EventMode[0]);
            this.exitingEvent = Event.create(this, "CameraThread.Exiting", new EventMode[0]);
            this.HtcCallbackReceivedEvent = Event.create(this, "CameraThread.HtcCallbackReceived", new EventMode[0]);
            this.HtcCallbackCaptureResultEvent = Event.create(this, "CameraThread.HtcCallbackReceived", new EventMode[0]);
            this.mediaDeletedEvent = Event.create(this, "CameraThread.MediaDeleted", new EventMode[0]);
            this.mediaRecorderInfoCallbackEvent = Event.create(this, "CameraThread.MediaRecorderInfoCallback", new EventMode[0]);
            this.modeChangedEvent = Event.create(this, "CameraThread.ModeChanged", new EventMode[0]);
            this.modeChangeFailedEvent = Event.create(this, "CameraThread.ModeChangeFailed", new EventMode[0]);
            this.mtkSmileCallbackEvent = Event.create(this, "CameraThread.MtkSmileCallback", new EventMode[0]);
            this.mtkMetadataCallbackEvent = Event.create(this, "CameraThread.MtkMetadataCallback", new EventMode[0]);
            this.postviewImageRetrievedEvent = Event.create(this, "CameraThread.PostviewImageRetrieved", new EventMode[0]);
            this.preparingParamsAfterPreviewStartEvent = Event.create(this, "CameraThread.PreparingParamsAfterPreviewStart", new EventMode[0]);
            this.preparingParamsBeforePreviewStartEvent = Event.create(this, "CameraThread.PreparingParamsBeforePreviewStart", new EventMode[0]);
            this.preparingParamsBeforeTakingPictureEvent = Event.create(this, "CameraThread.PreparingParamsBeforeTakingPicture", new EventMode[0]);
            this.preparingParamsBeforeRecording = Event.create(this, "CameraThread.PreparingParamsBeforeRecording", new EventMode[0]);
            this.previewFrameRetrievedEvent = new Event<RawImageEventArgs>(this, "CameraThread.PreviewFrameRetrieved") {
                // Registering the first handler puts the activity into the recording budget state.
                // Removing all handlers leaves it.
                protected void onHandlerAdded(EventHandler handler) {
                    LOG.V("CameraThread", "PreviewFrameRetrieved.onHandlerAdded(here will enter high recording budget state) ");

                    // Levels above 12 use the activity's budget. Levels below 12 switch the
                    // camcorder profile on this thread instead, and level 12 itself does neither.
                    if (Build.VERSION.SDK_INT > 12 && CameraThread.this.mCameraActivity != null) {
                        CameraThread.this.mCameraActivity.setRecordingBudgetState();
                    }

                    if (Build.VERSION.SDK_INT < 12) {
                        CameraThread.this.invokeAsync(new Runnable() {
                            public void run() {
                                CameraThread.this.setupCamcorderProfilePerformance(false);
                            }
                        });
                    }

                }

                protected void onAllHandlersRemoved() {
                    LOG.V("CameraThread", "PreviewFrameRetrieved.onAllHandlersRemoved(here will leave high recording budget state) ");
                    // This mirrors onHandlerAdded in reverse order: the profile is restored first,
                    // then the budget is removed.
                    if (Build.VERSION.SDK_INT < 12) {
                        CameraThread.this.invokeAsync(new Runnable() {
                            public void run() {
                                CameraThread.this.setupCamcorderProfilePerformance(true);
                            }
                        });
                    }

                    if (Build.VERSION.SDK_INT > 12 && CameraThread.this.mCameraActivity != null) {
                        CameraThread.this.mCameraActivity.removeRecordingBudget();
                    }

                }
            };
            this.previewStartedEvent = Event.create(this, "CameraThread.PreviewStarted", new EventMode[0]);
            this.previewStartFailedEvent = Event.create(this, "CameraThread.PreviewStartFailed", new EventMode[0]);
            this.previewStartingEvent = Event.create(this, "CameraThread.PreviewStarting", new EventMode[0]);
            this.previewStoppedEvent = Event.create(this, "CameraThread.PreviewStopped", new EventMode[0]);
            this.previewStoppingEvent = Event.create(this, "CameraThread.PreviewStopping", new EventMode[0]);
            this.recordingFailedEvent = Event.create(this, "CameraThread.RecordingFailed", new EventMode[0]);
            // The three request events allow a single handler only.
            this.requestCloseCameraEvent = Event.create(this, "CameraThread.RequestCloseCamera", new EventMode[]{EventMode.SingleHandler});
            this.requestDeleteLatestMediaEvent = Event.create(this, "CameraThread.RequestDeleteLatestMedia", new EventMode[]{EventMode.SingleHandler});
            this.requestOpenCameraEvent = Event.create(this, "CameraThread.RequestOpenCamera", new EventMode[]{EventMode.SingleHandler});
            this.savingImageEvent = Event.create(this, "CameraThread.SavingImage", new EventMode[0]);
            this.shutterEvent = Event.create(this, "CameraThread.Shutter", new EventMode[0]);
            this.takingPictureFailedEvent = Event.create(this, "CameraThread.TakingPictureFailed", new EventMode[0]);
            this.videoThumbnailCreatedEvent = Event.create(this, "CameraThread.VideoThumbnailCreated", new EventMode[0]);
            this.firstPreviewFrameReceivedEvent = Event.create(this, "CameraThread.FirstPreviewFrameReceivedEvent", new EventMode[0]);
            this.isRecording.enableLogs(4);
            this.isVideoPauseSupported.enableLogs(4);
            this.takingPictureState.enableLogs(4);
            // Logging is turned off for preview frames because they fire for every frame.
            this.previewFrameRetrievedEvent.disableLogs(3);
            this.recordingState.enableLogs(4);
            this.cameraOpenFailedEvent.addHandler(this);
            this.HtcCallbackReceivedEvent.addHandler(this);
            this.mtkSmileCallbackEvent.addHandler(this);
            this.mtkMetadataCallbackEvent.addHandler(this);
            this.mComponentFactory = new CameraThreadComponentFactory(this);
            this.mComponentManager = new CameraThreadComponentManager(this);
            // The components created before the permission grant are created ahead of the regular
            // launch set.
            this.mComponentFactory.createComponents(ComponentCategory.Launch_Before_Grant_Permission);
            this.mComponentFactory.createComponents(ComponentCategory.Launch);
            // The settings manager has to be obtainable right after the launch components are
            // created. Without it the thread exits without starting its looper.
            this.mComponentManager.enableAutoInitialization(true);
            this.mSettingsManager = this.mComponentManager.getComponent(ISettingsManager.class);
            if (this.mSettingsManager == null) {
                LOG.E("CameraThread", new Object[]{"[Fatal] No ISettingsManager interface"});
            } else {
                // Realtime components are created without auto initialization
                this.mComponentManager.enableAutoInitialization(false);
                this.mComponentFactory.createComponents(ComponentCategory.Realtime);
                this.mComponentManager.enableAutoInitialization(true);
                // If any required service link fails, the looper never starts and run() falls
                // through to the finally block.
                if (!this.linkToRequiredServiceComponents()) {
                    LOG.E("CameraThread", new Object[]{"[Fatal] Some required interface is missing"});
                } else {
                    this.mTimeoutController = this.mComponentManager.getComponent(TimerControllerBase.class);
                    if (this.mTimeoutController == null) {
                        LOG.W("CameraThread", new Object[]{"No IOperationTimeoutController interface"});
                    }

                    // Tell the UI thread that the camera thread is running
                    if (this.mUIHandler != null) {
                        // The message goes to the front of the queue, so the UI learns the thread
                        // is ready ahead of any work it has already queued.
                        boolean result = this.mUIHandler.sendMessageAtFrontOfQueue(Message.obtain(this.mUIHandler, 10102));
                        if (!result) {
                            LOG.E("CameraThread", new Object[]{"Cannot notify UI that camera thread is running, because message cannot be sent"});
                        }
                    } else {
                        LOG.E("CameraThread", new Object[]{"Cannot notify UI that camera thread is running, because there is no UI handler"});
                    }

                    // The camera opens here only when both an initial type was given and direct
                    // opening was requested.
                    if (this.mInitialCameraType != null && this.mOpenCameraDirectlyWhenStart) {
                        LOG.W("CameraThread", new Object[]{"Open camera first"});
                        this.openCamera(this.mInitialCameraType);
                    }
                    initializeStorageSlot();
                    LOG.V("CameraThread", new Object[]{"Start looper"});
                    // This blocks until the looper quits. Everything after it in the thread runs
                    // only through the handler.
                    Looper.loop();
                }
            }
        } finally {
            // The finally block clears the running flag on every exit path, whether an early fatal
            // return, an exception or the looper quitting.
            LOG.V("CameraThread", new Object[]{"***** STOP *****"});
            this.mIsRunning = false;
        }

    }

    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] data);
    }
}
