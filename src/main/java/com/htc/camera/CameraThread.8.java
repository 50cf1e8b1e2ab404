package com.htc.camera;
import android.location.Location;
import android.os.Looper;
import com.htc.camera.base.EventCallback;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponentFactory;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentOwner;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.SingleHandlerEventArgs;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;

public class CameraThread extends Thread implements IBaseObject, ComponentOwner, EventHandler, CameraActivityHost {

    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);

    /**
     * DCF info for video.
     */
    public static final DCFInfo VIDEO_DCF_INFO = new DCFInfo("MEDIA", "VIDEO", null, "counter_video", 100, Integer.MAX_VALUE);


    // Start of event declaration.
    public Event<EventArgs> exitingEvent;
    public Event<EventArgs> cameraClosingEvent;
    public Event<EventArgs> cameraClosedEvent;
    public Event<CaptureEventArgs> captureStoppedEvent;
    public Event<CaptureEventArgs> captureFailedEvent; // Raised when taking picture is failed
    public Event<CaptureEventArgs> captureCanceledEvent; // Raised when taking picture is canceled, different from captureFailedEvent
    public Event<EventArgs> deletingLatestMediaEvent;
    public Event<SingleHandlerEventArgs> requestDeleteLatestMediaEvent;
    public Event<MediaEventArgs> mediaDeletedEvent;
    // End of event declaration.

    // Start of property declaration.
    public Property<CameraMode> mode; // current camera mode
    public Property<Boolean> isPreviewStarted;
    public Property<Range<Integer>> zoomRange;
    public Property<Integer> zoomValue;
    public Property<CameraType> cameraType;
    public Property<TakingPictureState> takingPictureState;
    public Property<RecordingState> recordingState;
    // End of property declaration.

    private final Object mPropertyOwnerKey = new Object();
    private CameraThreadComponentManager mComponentManager;
    private CameraThreadComponentFactory mComponentFactory;
    private CameraDeviceManager mCameraDeviceManager;
    private byte[] mJpegData;
    byte[] mRawData;
    private boolean mIsFirstPreviewStartAfterOpeningCamera = true;
    private CameraController mCamController;
    HTCCamera mCameraActivity = null;
    private Location mLocation;
    private boolean mIsGeoTaggingEnabled;
    private IMediaFileWriter mMediaFileWriter;
    private boolean mCanStartPreview = true;
    private Path mRequestedFilePath;

    private Handle mShutterSoundHandle;
    private ISettingsManager mSettingsManager;
    private ModeChangeHandle mPendingModeChangeHandle;
    private MainHandler mCameraHandler; // Handler for camera thread
    private IAudioManager mAudioManager;
    private MediaInfo mLastMediaInfo = new MediaInfo();
    private boolean mPendingCloseCamera;
    private boolean mPendingExit;
    private IAutoFocusController mAutoFocusController;
    private boolean mIsParamsPrepared;
    private Handle mPreCaptureAFHandle;
    private boolean mIsCaptureCanceledEventNeeded; // To tell the camera must raise captureCanceledEvent after takingPictureState is set to Ready
    private volatile IPhotoCaptureHandler mPhotoCaptureHandler;
    volatile CaptureHandle mCurrentPhotoCaptureHandle;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    // Take picture profiling
    volatile Handle mTakePictureStartProfTimer; // Profiling timer for take picture
    volatile AutoFocusHandler mPreCaptureAutoFocusHandler;
    private final EventCallback<ImageEventArgs> mPostviewReceivedHandler;

    public static interface PreviewFrameListener {
        public void onPreviewFrameReceived(CameraThread sender, Handle handle, byte[] data);
    }

    /**
     * Closes the camera device. Called from another thread, it only posts message 10003 and
     * returns at once; the work always runs on this thread.
     */
    public final void closeCamera() {
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "closeCamera() - Close camera asynchronuously");

            HandlerUtils.sendMessage(mCameraHandler, 10003);
        } else {
            LOG.W("CameraThread", "closeCamera() - Start");

            // Cancel if preparing prepare or recording video
            if (recordingState.isValueEquals(RecordingState.Starting) && mCameraHandler.hasMessages(10045)) {
                LOG.W("CameraThread", "closeCamera() - Cancel video recording");

                final CaptureHandle captureHandle = mCurrentVideoCaptureHandle;
                mCurrentVideoCaptureHandle = null;
                mCameraHandler.removeMessages(10045);
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
            }

            // The pending-close check and the taking-picture reset share the object lock with the
            // pending flags that endTakePicture reads and clears, so a close requested during
            // capture is deferred rather than lost.
            synchronized (this) {
                // While a close is pending, this call returns without touching the camera.
                // endTakePicture clears the flag and calls closeCamera again once the capture
                // ends.
                if (mPendingCloseCamera) {
                    LOG.W("CameraThread", "closeCamera() - Camera close is still pending, close camera later");
                    return;
                }

                // Cancel taking picture if starting
                switch (this.takingPictureState.getValue()) {
                    // A capture that has not got past Starting is abandoned at once. The handle is
                    // cleared and captureFailedEvent is raised, but takingPictureState is left as
                    // it is until the controller branch below resets it.
                    case Starting:
                        // Cancel immediately

                        LOG.W("CameraThread", "closeCamera() - Cancel taking picture");

                        // Reset properties
                        final CaptureHandle captureHandle = mCurrentPhotoCaptureHandle;
                        mCanStartPreview = true;
                        mCurrentPhotoCaptureHandle = null;

                        // Raise captureFailedEvent
                        raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                        break;
                    default:
                        // Nothing to do
                        break;
                }
            }

            // Cancel if recording video
            if (recordingState.isValueEquals(RecordingState.Started)) {
                if (null != mCurrentVideoCaptureHandle) {
                    this.stopVideoRecordingInternal(mCurrentVideoCaptureHandle, false, true);
                }
            }

            // Stop preview if previewing or waiting for preview started callback
            this.stopPreview();
            this.resetJpegData();
            // Release camera device if camera is available
            if (mCamController != null) {
                this.releaseMediaRecorder();
                // Both capture states drop back to Preparing before cameraClosingEvent is raised,
                // so handlers see the camera as not ready.
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Preparing);
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
                if (null != mAudioManager) {
                    mAudioManager.setParameters("CAMERA_FORCE_RECORD=false");
                }
                this.cameraClosingEvent.raise(CameraThread.this, EventArgs.empty);

                LOG.V("CameraThread", "before release");
                // cameraClosingEvent is raised before this release and cameraClosedEvent after it.
                // Handlers can still use the device in the first and must not in the second.
                mCameraDeviceManager.closeCamera(mCamController);
                LOG.V("CameraThread", "after release");
                mCamController = null;
                this.cameraClosedEvent.raise(CameraThread.this, EventArgs.empty);
                LOG.W("CameraThread", "Release Camera");
            }
            else {
                LOG.W("CameraThread", "mCameraDevice == null in close_camera");
            }

            // These flags are reset even when no controller was open, so the next open always
            // starts from a first-preview, unprepared state.
            mRawData = null;
            this.mIsFirstPreviewStartAfterOpeningCamera = true;
            this.mIsParamsPrepared = false;
            mCanStartPreview = true;
            LOG.W("CameraThread", "closeCamera() - End");

        }

    }

    /**
     * Tears down the thread. Called from another thread, it posts message 10008. On this thread it
     * closes the camera first and, if that close is deferred, marks the exit pending so
     * endTakePicture can finish it.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            LOG.W("CameraThread", "exit() - Exit camera thread asynchronously");

            HandlerUtils.sendMessage(mCameraHandler, 10008);
        } else {
            LOG.W("CameraThread", "exit() - Start");

            synchronized (this) {
                if (mPendingExit) {
                    LOG.W("CameraThread", "exit() - Thread exit is still pending, exit later");
                    return;
                }

                // closeCamera runs on this thread, so its own lock on this is taken again on the
                // same thread. If it defers, the exit is marked pending and resumed later.
                this.closeCamera();
                if (mPendingCloseCamera) {
                    LOG.W("CameraThread", "exit() - Cannot close camera, exit later");
                    mPendingExit = true;
                    return;
                }
            }
            // exitingEvent is raised before components, properties and events are destroyed, so
            // its handlers can still use them.
            this.exitingEvent.raise(this, EventArgs.empty); // raise event

            // Release components
            mComponentManager.removeComponents();
            mComponentManager.release();

            // Destroy objects related to this
            Property.destroyAllProperties(mPropertyOwnerKey);
            Event.destroyAllEvents(this);

            // Stop monitoring this thread
            ThreadMonitor threadMonitor = mCameraActivity.getThreadMonitor();
            if (null != threadMonitor) {
                threadMonitor.stopMonitorCurrentThread();
            }

            // Clear object
            mAudioManager = null;
            mAutoFocusController = null;
            mMediaFileWriter = null;

            // Quit thread when it no longer needed
            Looper.myLooper().quit();
            mCameraHandler.release(); // release handler
            LOG.W("CameraThread", "exit() - End");
        }
    }

    public final boolean isShutterSoundNeeded() {
        final CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
        // Shutter sound is treated as needed for auto-capture tasks even when the setting is off
        // or the settings are missing.
        return (settings != null && settings.isShutterSoundEnabled.getValue() == true) || mCameraActivity.isAutoCaptureTask();
    }

    public final void playShutterSound() {
        // With a controller that has no autofocus and a positive self-timer, the sound is played
        // only if the feature table asks for it on the shutter callback during the countdown.
        if (mCamController == null || mCamController.hasAutoFocus() || mCameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds() <= 0 || FeatureTable.current().getBoolean(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, false)) {
            if (FeatureConfig.forceSutterSound()) {
                playShutterSound(true);
            } else {
                playShutterSound(false);
            }
        }
    }

    public final void playShutterSound(boolean overrideSystemMute) {
        // The sound is played only when there is no controller or the controller can disable the
        // system shutter sound.
        if (mCamController == null || mCamController.canDisableSystemShutterSound()) {
            if (null != mAudioManager) {
                if (null != mShutterSoundHandle) {
                    this.mAudioManager.playInMemorySound(mShutterSoundHandle, 0, overrideSystemMute);
                } else {
                    LOG.E("CameraThread", "playShutterSound() - No shutter sound ID");
                }
            } else {
                LOG.E("CameraThread", "playShutterSound() - No IAudioManager interface");
            }
        }
    }

    @Override
    public final CameraThreadComponentFactory getComponentFactory() {
        return mComponentFactory;
    }

    @Override
    public final CameraThreadComponentManager getComponentManager() {
        return mComponentManager;
    }

    public final Component getComponent(String typeName) {
        return mComponentManager.getComponent(typeName);
    }

    /**
     * Raises captureFailedEvent for the current photo capture. Must run on this thread. A null
     * reason becomes Unknown, and a null or stale handle is logged and ignored.
     */
    public final void notifyTakingPictureFailed(CaptureHandle captureHandle, CaptureFailedReason reason) {
        if (captureHandle == null) {
            LOG.E("CameraThread", "notifyTakingPictureFailed() - Null handle");
            return;
        }
        if (reason == null) {
            reason = CaptureFailedReason.Unknown;
        }
        this.threadAccessCheck();
        LOG.W("CameraThread", "notifyTakingPictureFailed() - Handle : " + captureHandle + ", reason : " + reason);

        if (captureHandle != this.mCurrentPhotoCaptureHandle) {
            LOG.E("CameraThread", "notifyTakingPictureFailed() - Invalid handle, current handle : " + this.mCurrentPhotoCaptureHandle);
            return;
        }
        this.captureFailedEvent.raise(this, new CaptureEventArgs(captureHandle, reason));
    }

    /**
     * Must run on this thread. Both branches pass true in the same argument position. The failure
     * case differs only by the added Unknown failure reason.
     */
    public final void notifyMediaDeleted(MediaInfo media, boolean isSuccess) {
        this.threadAccessCheck();
        LOG.V("CameraThread", "notifyMediaDeleted() - Success: ", isSuccess);
        MediaEventArgs args;
        if (isSuccess) {
            args = new MediaEventArgs(null, media.contentUri, media.filePath, null, true);
        } else {
            args = new MediaEventArgs(null, media.contentUri, media.filePath, null, true, MediaDeletionFailedReason.Unknown);
        }
        this.mediaDeletedEvent.raise(this, args);
    }

    /**
     * Finishes the current photo capture on this thread. It accepts only the current handle while
     * the state is Starting or TakingPicture, and any other call is logged and ignored.
     */
    public final void endTakePicture(CaptureHandle captureHandle) {
        LOG.W("CameraThread", "endTakePicture() - start");
        this.threadAccessCheck();

        // Check handle
        if (captureHandle == null) {
            LOG.E("CameraThread", "endTakePicture() - Null handle");
            return;
        }
        LOG.V("CameraThread", "endTakePicture() - Handle : '", captureHandle.name, "' [", captureHandle, "]");
        if (captureHandle != this.mCurrentPhotoCaptureHandle) {
            LOG.E("CameraThread", "endTakePicture() - Invalid handle : " + captureHandle.name);
            return;
        }

        boolean isTakingPictureState = takingPictureState.isValueEquals(TakingPictureState.TakingPicture);
        boolean isStartingState = takingPictureState.isValueEquals(TakingPictureState.Starting);
        if (!isTakingPictureState && !isStartingState) {
            LOG.W("CameraThread", "endTakePicture() - Current taking picture state is " + this.takingPictureState.getValue());
            return;
        }
        // Reset properties
        this.mTakePictureStartProfTimer = null;

        mCanStartPreview = true;

        // Taking a picture while recording stops preview, so preview is marked as started again
        // here.
        if (mode.isValueEquals(CameraMode.Video) && (recordingState.equals(RecordingState.Started) || recordingState.equals(RecordingState.Paused))) {
            LOG.W("CameraThread", "endTakePicture() - Take picture during recording, restore IsPreviewing");
            isPreviewStarted.setValue(this.mPropertyOwnerKey, true);
        }
        if (null != mCameraActivity && null != mCamController && mCameraActivity.needsActionScreen() && mode.equals(CameraMode.Photo)) {
            mCamController.stopPreview();
        }

        // captureCanceledEvent is raised only once per capture. The flag is cleared before raising
        // it.
        if (this.mIsCaptureCanceledEventNeeded) {
            this.mIsCaptureCanceledEventNeeded = false;
            this.captureCanceledEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
        // The postview handler is detached before the capture handler reference is dropped,
        // otherwise it could not be removed later.
        if (null != mPhotoCaptureHandler) {
            mPhotoCaptureHandler.removeEventHandler(IPhotoCaptureHandler.EVENT_POSTVIEW_RECEIVED, mPostviewReceivedHandler);
        }
        this.mCurrentPhotoCaptureHandle = null;
        this.mPhotoCaptureHandler = null;
        this.mPreCaptureAFHandle = null;
        this.mPreCaptureAutoFocusHandler = null;

        // Set taking picture state to ready and raise captureStoppedEvent
        this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
        this.captureStoppedEvent.raise(this, new CaptureEventArgs(captureHandle));

        boolean isExitPending = false;
        boolean isCloseCameraPending = false;
        // A pending exit takes priority over a pending close and clears both flags, because exit
        // closes the camera itself.
        synchronized (this) {
            // Check if thread exit is pending
            if (mPendingExit) {
                // Exit now
                mPendingCloseCamera = false;
                mPendingExit = false;
                isExitPending = true;
            } else if (mPendingCloseCamera) {
                // Close camera now
                mPendingCloseCamera = false;
                isCloseCameraPending = true;
            }
        }
        if (isExitPending) {
            // Exit now
            this.exit();
        } else if (isCloseCameraPending) {
            // Close camera now
            this.closeCamera();
        }
        // A queued mode change is applied only when the thread is not exiting.
        if (!isExitPending && null != mPendingModeChangeHandle) {
            changeModeInternal(mPendingModeChangeHandle);
        }
        LOG.W("CameraThread", "endTakePicture() - end");
    }

    /**
     * Save image.
     *
     * @param task Image saving task
     * @return Handle of the save operation, or null if the image cannot be saved
     */
    public final Handle saveImage(SaveImageTask task) {
        CloseableHandle handle;
        this.threadAccessCheck();

        // Check argument
        if (task == null) {
            Debugger.printArgumentNullLog("task");
            throw new IllegalArgumentException();
        }

        // Check DCF
        if (task.dcfInfo == null) {
            task.dcfInfo = DCFInfo.DEFAULT;
        }

        // Check file format
        if (task.fileFormat == null) {
            task.fileFormat = FileFormat.Jpeg;
        }

        // Check GPS location
        if (task.gpsLocation == null) {
            task.gpsLocation = mLocation;
        }

        // Check storage
        if (task.storage == null) {
            task.storage = this.getProperty(PROPERTY_STORAGE);
        }
        // A taken time of 0 means unset and is replaced by the capture handle's capture time, if
        // there is one.
        if (task.takenDateTime == 0 && task.captureHandle != null) {
            task.takenDateTime = task.captureHandle.captureTime.getTime();
        }
        task.isGeoTaggingEnabled = mIsGeoTaggingEnabled;
        final CameraStartMode cameraStartMode = mCameraActivity != null ? mCameraActivity.getStartMode() : null;

        // The JPEG bytes are kept only for start modes that hand the picture back and when a URI
        // was requested. Otherwise any earlier copy is dropped.
        if (null != mCameraActivity && (CameraStartMode.SquarePhoto == cameraStartMode || CameraStartMode.ContactsPhoto == cameraStartMode || CameraStartMode.GenericServiceCamera == cameraStartMode || CameraStartMode.WatchCompanionPhoto == cameraStartMode || null != mCameraActivity.getRequestedUri())) {
            mJpegData = task.getJpegRawData(false);
        } else {
            mJpegData = null;
        }

        // Save image
        if (this.mMediaFileWriter != null) {
            handle = this.mMediaFileWriter.saveMedia(task);
            if (handle == null) {
                LOG.E("CameraThread", "saveImage() - Cannot save image");
            }
        } else {
            LOG.E("CameraThread", "saveImage() - No IMediaFileWriter interface");
            handle = null;
        }

        return handle;
    }

    public final void resetZoom(boolean resetToMinimum) {
        if (Thread.currentThread() != this) {
            HandlerUtils.resendMessageObject(mCameraHandler, 10048, 0, 0, resetToMinimum);
        } else {
            this.resetZoomInternal(resetToMinimum);
        }
    }

    private void resetZoomInternal(boolean resetToMinimum) {
        if (null != mCameraActivity) {
            int zoomValue = 0;
            Range<Integer> range = this.zoomRange.getValue();
            // A maximum of 0 is treated as no zoom support, and nothing is changed.
            if (range == null || range.maximum == 0) {
                LOG.E("CameraThread", "resetZoom() - Cannot get zoom range");
                return;
            }
            // For cameras other than the main one, zoom always resets to the minimum. Otherwise
            // the current value is clamped into the range, so with a range of 0..60 a value of 75
            // becomes 60.
            if (resetToMinimum || !cameraType.getValue().isMainCamera()) { // reset to minimum when forced or when not using the main camera
                zoomValue = range.minimum;
            } else {
                zoomValue = this.zoomValue.getValue();
                if (zoomValue < range.minimum) {
                    zoomValue = range.minimum;
                } else if (zoomValue > range.maximum) {
                    zoomValue = range.maximum;
                }
            }
            // Without a running preview the zoom value is only stored. It is not sent to the
            // controller.
            if (isPreviewStarted.getValue() && null != mCamController) {
                mCamController.setZoom(zoomValue);
                mCamController.doSetCameraParameters();
            }
            this.zoomValue.setValue(this.mPropertyOwnerKey, zoomValue);
        }

    }

    public final void changeZoom(int zoomValue) {
        boolean isChanged = false;
        // On this thread the zoom is applied only when it differs from the current value. From
        // other threads it is posted as message 10070 and compared when handled.
        if (Thread.currentThread() == this) {
            LOG.V("CameraThread", "changeZoom(" + zoomValue + ") - start sync");
            isChanged = this.zoomValue.getValue() != zoomValue;
            if (isChanged) {
                if (null == mCamController) {
                    this.zoomValue.setValue(this.mPropertyOwnerKey, zoomValue);
                } else {
                    mCamController.setZoom(zoomValue);
                    mCamController.doSetCameraParameters();
                    this.zoomValue.setValue(this.mPropertyOwnerKey, zoomValue);
                    LOG.V("CameraThread", "changeZoom(" + zoomValue + ") - end sync");
                }
            }
        } else if (null != mCameraHandler) {
            LOG.V("CameraThread", "changeZoom(" + zoomValue + ") - start async");
            HandlerUtils.resendMessageObject(mCameraHandler, 10070, zoomValue, 0, null);
            LOG.V("CameraThread", "changeZoom(" + zoomValue + ") - end async");
        } else {
            LOG.E("CameraThread", "Cannot change zoom because there is no handler");
        }
    }

    public final void deleteLatestMedia() {
        if (Thread.currentThread() == this) {
            LOG.V("CameraThread", "deleteLatestMedia() - start sync");

            // Raise deleting media event
            this.deletingLatestMediaEvent.raise(this, EventArgs.empty);

            // Raise request delete media event, use default deletion only if no handler handled request
            SingleHandlerEventArgs args = new SingleHandlerEventArgs();
            // Handlers of requestDeleteLatestMediaEvent may take over the deletion. The default
            // path runs only if none marks the args as handled.
            requestDeleteLatestMediaEvent.raise(this, args);
            if (!args.isHandled()) {

                LOG.V("CameraThread", "deleteLatestMedia() - Use default method to delete latest media");

                // Delete latest media
                final HTCCamera cameraActivity = this.mCameraActivity;
                final MediaInfo media = this.mLastMediaInfo;
                if (media.contentUri == null) {
                    LOG.W("CameraThread", "deleteLatestMedia() - No latest content URI");
                    return;
                } else if (null != mRequestedFilePath && mLastMediaInfo.contentUri.equals(mCameraActivity.getRequestedUri())) {
                    LOG.W("CameraThread", "deleteLatestMedia() - Latest content URI is requested from other AP, ingore deletion");
                    return;
                }

                // Start delete task
                new Thread("Default media deletion thread") {
                    @Override
                    public void run() {
                        MediaUtils.deleteMedia(cameraActivity, media);
                    }
                }.start();

                // Restore file counter for unused items
                final CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                if (settings != null) {
                    // Only the counter for the current mode is restored. Other modes have no
                    // counter to restore.
                    switch (mode.getValue()) {
                        case Video:
                            DCFUtility.restoreFileCounter(settings, VIDEO_DCF_INFO);
                            break;
                        case Photo:
                            DCFUtility.restoreFileCounter(settings, DCFInfo.DEFAULT);
                            break;
                        default:
                            break;
                    }
                }
            }
            LOG.V("CameraThread", "deleteLatestMedia() - end sync");
        } else if (null != mCameraHandler) {
            LOG.V("CameraThread", "deleteLatestMedia() - start async");
            this.invokeAsync(new Runnable() {
                @Override
                public void run() {
                    CameraThread.this.deleteLatestMedia();
                }
            });
            LOG.V("CameraThread", "deleteLatestMedia() - end async");
        } else {
            LOG.E("CameraThread", "Cannot delete media because there is no handler");
        }
    }

    /**
     * Throws when called off this thread. Methods that call it may touch camera state only from
     * the camera thread.
     */
    private final void threadAccessCheck() {
        if (Thread.currentThread() != CameraThread.this) {
            throw new RuntimeException("cross-thread access");
        }
    }

    public final MediaInfo getLastMediaInfo() {
        // A clone is returned, so callers cannot change the stored latest-media info.
        return mLastMediaInfo.clone();
    }

}
