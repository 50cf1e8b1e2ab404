package com.htc.camera;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentFactory;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImagePool;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IViewfinder;

import java.io.File;

/**
 * This is the entry point of HTC Camera.
 */
public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {
    public static int SCREEN_DELAY_SIGHTSEEING = 30000;
    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<>("CameraPreviewState",
            CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    public static final PropertyKey<Boolean> PROPERTY_HAS_SELF_TIMER = new PropertyKey<>("HasSelfTimer", Boolean.class,
            HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_OPEN = new PropertyKey<>("IsCameraOpen", Boolean.class,
            HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<>("IsCameraThreadRunning",
            Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Duration> PROPERTY_SELF_TIMER_INTERVAL = new PropertyKey<>("SelfTimerInterval",
            Duration.class, HTCCamera.class, Duration.ZERO);
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<>("Settings",
            CameraSettings.class, HTCCamera.class, 2, null);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_FAILED = new EventKey<>("MediaSaveFailed",
            MediaSaveEventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_SELF_FINISHING = new EventKey<>("SelfFinishing", EventArgs.class,
            HTCCamera.class);
    private ActionScreen mActionScreen;
    IAudioManager mAudioManager;
    CaptureUIBlockManager mCaptureUIBlockManager;
    private UIComponentFactory mComponentFactory;
    UIComponentManager mComponentManager;
    Handle mCountDownEndSoundHandle;
    Handle mCountDownSoundHandle;
    Handle mCountDownSoundMiddleHandle;
    Handle mCountDownZeroSoundHandle;
    private int mSelfTimerDisableCounter;
    private CameraStartMode mStartMode;
    private ThumbnailImagePool mThumbnailImagePool;
    private IViewfinder mViewfinder;
    public int SCREEN_DELAY = 120000;
    CameraThread mCameraThread = null;
    final Object mPropertyOwnerKey = new Object();
    private boolean mIdle;
    private boolean mActivityOnPause;
    MainHandler mUIHandler;
    private boolean mBlockPowerWarning;
    private boolean mIsPowerWarning;
    public final Property<UIState> actionScreenState;
    public final Property<CameraMode> cameraMode;
    public final Property<CameraType> cameraType;
    public final Property<UIState> effectPanelState;
    public final Property<Boolean> hasPopupBubble;
    public final Property<Boolean> isActivityPaused;
    public final Property<Boolean> isActivityPausing;
    @Deprecated
    public final Property<Boolean> isCameraThreadRunning;
    public final Property<Boolean> isFirstPreviewFrameReceived;
    public final Property<Boolean> isSelfTimerDisabled;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<Boolean> isSuspendInSightSeeing;
    public final Property<RecordingState> recordingState;
    public final Property<UIRotation> rotation;
    public final Property<TakingPictureState> takingPictureState;
    public final Event<ExternalCommandEventArgs> externalCommendReceivedEvent;
    public final Event<MediaEventArgs> mediaDeletedEvent;
    public final Event<CaptureEventArgs> shutterEvent;

    @Override
    public final UIComponentFactory getComponentFactory() {
        return this.mComponentFactory;
    }

    @Override
    public final UIComponentManager getComponentManager() {
        return this.mComponentManager;
    }
    
    public final boolean startAlbum(MediaInfo media) {
        Intent intent;

        intent = new Intent();
        return this.startAlbum(intent, media);
    }

    public final boolean startAlbum(Intent intent, MediaInfo media) {
        boolean returnToAlbum;
        Intent externalAlbumIntent;
        Handle handle;
        String album;

        // Check argument
        if (intent == null) {
            LOG.E("HTCCamera", "startAlbum() - No intent specified");
            return false;
        }

        // Check current thread
        this.threadAccessCheck();

        // Block camera UI
        handle = this.mCaptureUIBlockManager.blockCaptureUI("Starting album", 0);

        // Start album
        try {
            // Check returning album mode
            returnToAlbum = (this.mStartMode == CameraStartMode.Album);

            // Get action
            album = intent.getAction();
            // A caller-supplied action wins: the intent is then always sent with startActivity and
            // this activity is never finished, even when the camera was started from the album.
            if ((album != null) && (album.length() > 0)) {
                // Already set
                returnToAlbum = false;
            } else {
                // Set action
                intent.setAction(returnToAlbum ? "FROM_CAMERA" : "com.htc.album.action.VIEW_PHOTO_FROM_CAMERA");
            }

            // Check
            if (!returnToAlbum) {
                // Set capture mode
                switch (this.cameraMode.getValue()) {
                    case Photo:
                        intent.putExtra("capture_mode", "camera");
                        break;
                    case Video:
                        intent.putExtra("capture_mode", "comcorder");
                        break;
                }
            }

            // Set preview mode and camera orientation
            intent.putExtra("preview_mode", "filmstrip");
            intent.putExtra("camera_orientation", this.rotation.getValue().deviceOrientation);

            // Set MIME type
            if (media != null) {
                // Get MIME type
                album = (media.fileFormat != null) ? media.fileFormat.mimeType : FileFormat.Jpeg.mimeType;

                // Use JPEG if there is no content URI
                if (media.contentUri == null) {
                    // Without a content URI the stored format is not trusted and JPEG is sent, so
                    // the MIME type never disagrees with a null data URI.
                    album = FileFormat.Jpeg.mimeType;
                }

                // Set data URI and MIME type
                intent.setDataAndType(media.contentUri, album);

                // Set last file path
                LOG.V("HTCCamera", "startAlbum() - File path = '", media.filePath, "'");
                intent.putExtra("camera_last_file_path", media.getFullPath());

                // Set MIME type
                LOG.V("HTCCamera", "startAlbum() - MIME type = '", album, "'");
                intent.putExtra("camera_last_file_mime", album);

                // Set orientation for photo
                if (!media.isVideo()) {
                    LOG.V("HTCCamera", "startAlbum() - Photo orientation = '", media.orientation, "'");
                    intent.putExtra("quick_view_orientation", media.orientation);
                }

                // Set size if required
                if (media instanceof ImageMediaInfo) {
                    Size size;

                    size = ((ImageMediaInfo) media).pixelSize;
                    if ((size != null) && (!size.isEmpty())) {
                        LOG.V("HTCCamera", "startAlbum() - Image pixel size : ", size);
                        intent.putExtra("bitmap_srcW", size.width);
                        intent.putExtra("bitmap_srcH", size.height);
                    } else {
                        LOG.V("HTCCamera", "startAlbum() - No image pixel size");
                    }
                }

                // Set thumbnail image
                Bitmap thumbnailImage = null;
                if (this.mThumbnailImagePool != null) {
                    thumbnailImage = this.mThumbnailImagePool.getThumbnailImage(media.filePath, 2);
                }
                if (thumbnailImage != null) {
                    LOG.V("HTCCamera", "startAlbum() - Thumbnail image size : ", thumbnailImage.getWidth(), " x ", thumbnailImage.getHeight());
                    intent.putExtra("bitmap_data", thumbnailImage);
                } else {
                    LOG.V("HTCCamera", "startAlbum() - No thumbnail image");
                }
            } else {
                LOG.W("HTCCamera", "startAlbum() - No media information");
                intent.setDataAndType(null, FileFormat.Jpeg.mimeType);
            }

            // Check returning album mode
            if (returnToAlbum) {
                // Set activity result and finish self
                LOG.V("HTCCamera", "startAlbum() - Returning to album");
                // The order is result, finish, then the self-finishing event, so listeners see the
                // event only after the result is set and finish was requested.
                this.setResult(RESULT_OK, intent);
                this.finish();
                this.raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
            } else {
                // Start album
                LOG.V("HTCCamera", "startAlbum() - Going to album");
                this.startActivity(intent);
            }

            // Set pausing flag
            this.isActivityPausing.setValue(this.mPropertyOwnerKey, true);

            // Return
            return true;
        } catch (Throwable e) {
            // Any failure while building or sending the intent lands here, including one thrown
            // after startActivity or finish already ran; the capture UI block is released only on
            // this path.
            LOG.E("HTCCamera", "startAlbum() - Cannot start album", e);
        }

        // Unblock camera UI
        this.mCaptureUIBlockManager.unblockCaptureUI(handle);

        // Start other album
        if ((media != null) && (media.getFullPath() != null)) {
            // Fallback only runs when the first attempt threw and a full path is known; it opens
            // the file with any ACTION_VIEW handler. A missing handler is logged and false is
            // still returned, but if one starts, the pausing flag is set anyway.
            try {
                // Create external album intent
                externalAlbumIntent = new Intent(Intent.ACTION_VIEW);
                externalAlbumIntent.setDataAndType(
                        (media != null) ? Uri.fromFile(new File(media.getFullPath())) : null,
                        ((media != null) && (media.fileFormat != null)) ? media.fileFormat.mimeType : FileFormat.Jpeg.mimeType);

                // Start external album
                this.startActivity(externalAlbumIntent);

                // Set pausing flag
                this.isActivityPausing.setValue(this.mPropertyOwnerKey, true);
            } catch (ActivityNotFoundException e) {
                LOG.W("HTCCamera", "Cannot start other album app: " + e);
            }
        }

        // Return
        return false;
    }
    public void stopNotesRecording() {
        String STOP_RECORDING = "com.htc.notes.notesrecordingstopped";
        String COMMAND = "command";
        String STOP = "stoprecord";
        Intent i = new Intent(STOP_RECORDING);
        i.putExtra(COMMAND, STOP);
        this.sendBroadcast(i);
    }

    private void onCameraClosed(com.htc.camera.event.EventArgs e) {
        LOG.V("HTCCamera", "onCameraClosed");
        // Unlock 2A
        this.unlock2A();

        // Set property value
        this.setReadOnlyProperty(PROPERTY_IS_CAMERA_OPEN, false);
    }

    private void onPopupBubbleShown() {
        if (this.isSelfTimerStarted.getValue()) {
            this.closeSelfTimer();
        }
    }

    /**
	 * On camera thread is running.
	 */
    private void onCameraThreadRunning() {
        // Start
        LOG.V("HTCCamera", "onCameraThreadRunning() - Start");

        // Check camera thread
        if (this.mCameraThread == null) {
            LOG.E("HTCCamera", "onCameraThreadRunning() - No camera thread");
            return;
        }

        // Change camera mode
        this.mCameraThread.changeMode(this.cameraMode.getValue());

        // If activity is paused, close camera
        if (this.isActivityPaused.getValue()) {
            // Close camera
            LOG.W("HTCCamera", "onCameraThreadRunning() - Activity is paused, close camera");
            // The thread may finish starting after the activity has already paused, so the camera
            // it opened is closed right away instead of holding the device while in background.
            this.mCameraThread.closeCamera();
        }

        // Link to camera thread
        if (!this.mCameraThread.invokeAsync(new Runnable() {
            @Override
            public void run() {
                linkToCameraThread();
            }
        })) {
            LOG.E("HTCCamera", "onCameraThreadRunning() - Cannot link to camera thread");
        }

        // Set running flag
        this.setReadOnlyProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING, true);
        this.isCameraThreadRunning.setValue(this.mPropertyOwnerKey, true);

        // Start preview immediately if preview surface is existed
        if (this.mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
            // Starting or already started preview is left alone, so a second start is never
            // requested from here; STOPPED and any other state fall through and may start it
            // again.
            if ((this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTING)
                    && (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED)) {
                if (!this.isActivityPaused.getValue()) {
                    LOG.W("HTCCamera", "onCameraThreadRunning() - Start preview");
                    this.startPreview(false, this.cameraType.getValue());
                } else {
                    LOG.W("HTCCamera", "onCameraThreadRunning() - Activity is paused, ignore preview starting");
                }

                // Do actions after starting preview
                this.performActionsOnPreviewSurfaceCreated();
            }
        }

        // End
        LOG.V("HTCCamera", "onCameraThreadRunning() - End");
    }

    /**
	 * This method should be called in camera thread.
	 */
    final void linkToCameraThread() {
        boolean canReceiveZoomChange;
        CameraThread cameraThread;
        EventHandler eventHandler;
        com.htc.camera.base.EventHandler mediaEventHandler;
        com.htc.camera.property.PropertyChangedListener callback;
        com.htc.camera.property.PropertyChangedListener recordingLimitCallback;
        Size previewSize;
        Integer zoomValue;
        Range<Integer> zoomRange;

        // Start
        LOG.V("HTCCamera", "linkToCameraThread() - Start");

        // Check camera thread
        cameraThread = this.mCameraThread;
        if (cameraThread == null) {
            LOG.E("HTCCamera", "linkToCameraThread() - No camera thread");
            return;
        }

        // Create handlers
        eventHandler = new EventHandler() {
            @Override
            public void onEventReceived(final Event event, final Object sender, final com.htc.camera.event.EventArgs e) {
                // Handle event in UI thread
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        onCameraThreadEventReceived(event, sender, e);
                    }
                });
            }
        };
        mediaEventHandler = new com.htc.camera.base.EventHandler() {
            @Override
            public void onEventReceived(final EventKey key, final EventArgs e) {
                // Handle event in UI thread
                invokeAsync(new Runnable() {
                    @Override
                    public void run() {
                        onCameraThreadEventReceived(key, e);
                    }
                });
            }
        };

        // Add remote event handlers
        // TODO: Use interface
        cameraThread.cameraClosedEvent.addHandler(eventHandler);
        cameraThread.cameraOpenEvent.addHandler(eventHandler);
        cameraThread.captureFailedEvent.addHandler(eventHandler);
        cameraThread.captureStartedEvent.addHandler(eventHandler);
        cameraThread.captureStoppedEvent.addHandler(eventHandler);
        cameraThread.mediaDeletedEvent.addHandler(eventHandler);
        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVE_FAILED, mediaEventHandler);
        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, mediaEventHandler);
        cameraThread.modeChangedEvent.addHandler(eventHandler);
        cameraThread.modeChangeFailedEvent.addHandler(eventHandler);
        cameraThread.previewStartedEvent.addHandler(eventHandler);
        cameraThread.firstPreviewFrameReceivedEvent.addHandler(eventHandler);
        cameraThread.previewStartFailedEvent.addHandler(eventHandler);
        cameraThread.shutterEvent.addHandler(eventHandler);

        // Create property change callbacks
        callback = new com.htc.camera.property.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, final PropertyChangedEventArgs e) {
                // Sync recording state in UI thread
                if (mCameraThread != null && property == mCameraThread.recordingState) {
                    invokeAsync(new Runnable() {
                        @Override
                        public void run() {
                            // The property is written with this activity's owner key, so the
                            // UI-side recordingState stays a read-only copy for other code.
                            recordingState.setValue(mPropertyOwnerKey, (RecordingState) e.newValue);
                        }
                    });
                }
            }
        };
        recordingLimitCallback = new com.htc.camera.property.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
                LOG.V("HTCCamera", "Recording limit state : ", e.newValue);
            }
        };

        // Add remote property change callbacks
        cameraThread.previewSize.addChangedCallback(callback);
        cameraThread.recordingState.addChangedCallback(callback);
        cameraThread.storageState.addChangedCallback(callback);
        cameraThread.zoomValue.addChangedCallback(callback);
        cameraThread.zoomRange.addChangedCallback(callback);
        cameraThread.isVideoPauseSupported.addChangedCallback(callback);

        // TODO: Use interface
        IRecordingLimitController recordingLimitController = cameraThread.getComponentManager().getComponent(IRecordingLimitController.class);
        if (recordingLimitController != null) {
            recordingLimitController.recordingLimitState.addChangedCallback(recordingLimitCallback);
        } else {
            LOG.E("HTCCamera", "linkToCameraThread() - No IRecordingLimitController interface");
        }

        // Check remote camera controller
        canReceiveZoomChange = (cameraThread.getCameraController() != null);

        // Map property value
        previewSize = cameraThread.previewSize.getValue();
        zoomValue = cameraThread.zoomValue.getValue();
        zoomRange = cameraThread.zoomRange.getValue();

        // Complete linking
        final Size linkedPreviewSize = previewSize;
        final Integer linkedZoomValue = zoomValue;
        final boolean linkedCanReceiveZoomChange = canReceiveZoomChange;
        final Range<Integer> linkedZoomRange = zoomRange;
        this.invokeAsync(new Runnable() {
            @Override
            public void run() {
                LOG.V("HTCCamera", "linkToCameraThread() - Linked, preview size : ", linkedPreviewSize,
                        ", zoom : ", linkedZoomValue, ", zoom range : ", linkedZoomRange,
                        ", has camera controller : ", linkedCanReceiveZoomChange);
            }
        });

        // End
        LOG.V("HTCCamera", "linkToCameraThread() - End");
    }
    
    final void onCameraThreadEventReceived(Event event, Object sender, com.htc.camera.event.EventArgs e) {
        // Check event
        if (this.mCameraThread == null) {
            return;
        }

        // Handle event
        // TODO: Use interface
        if (event == this.mCameraThread.cameraClosedEvent) {
            this.onCameraClosed(e);
        } else if (event == this.mCameraThread.cameraOpenEvent) {
            this.setReadOnlyProperty(PROPERTY_IS_CAMERA_OPEN, true);
        } else if (event == this.mCameraThread.captureFailedEvent) {
            this.onCaptureFailed((CaptureEventArgs) e);
        } else if (event == this.mCameraThread.captureStartedEvent) {
            this.onCaptureStarted((CaptureEventArgs) e);
        } else if (event == this.mCameraThread.captureStoppedEvent) {
            this.onCaptureStopped((CaptureEventArgs) e);
        } else if (event == this.mCameraThread.mediaDeletedEvent) {
            this.mediaDeletedEvent.raise(this, (MediaEventArgs) e);
        } else if (event == this.mCameraThread.modeChangedEvent) {
            this.onCameraModeChanged((CameraModeChangeEventArgs) e);
        } else if (event == this.mCameraThread.modeChangeFailedEvent) {
            this.onCameraModeChangeFailed((CameraModeChangeEventArgs) e);
        } else if (event == this.mCameraThread.previewStartedEvent) {
            this.onPreviewStarted((CameraPreviewEventArgs) e);
        } else if (event == this.mCameraThread.previewStartFailedEvent) {
            this.onPreviewStartFailed((CameraPreviewEventArgs) e);
        } else if (event == this.mCameraThread.shutterEvent) {
            this.shutterEvent.raise(this, (CaptureEventArgs) e);
        } else if (event == this.mCameraThread.firstPreviewFrameReceivedEvent) {
            // A first frame is only recorded while the preview state is STARTED, so a late frame
            // from a stopped or restarting preview does not set the flag.
            if (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) {
                this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, true);
            }
        }
    }

    final void onCameraThreadEventReceived(EventKey<?> key, EventArgs e) {
        // Handle event
        if (key == CameraThread.EVENT_MEDIA_SAVE_FAILED) {
            this.raiseEvent(EVENT_MEDIA_SAVE_FAILED, (MediaSaveEventArgs) e);
        } else if (key == CameraThread.EVENT_MEDIA_SAVED) {
            this.onMediaSaved((MediaSaveEventArgs) e);
        }
    }

    public final void resetScreenSaveTimer(){
        // The screen-save message is rescheduled only while active and not idle; sending it again
        // replaces the pending one, so each user action restarts the delay. Sightseeing suspend
        // uses the 30000 ms delay instead of 120000 ms.
        if (!this.mActivityOnPause && !mIdle) {
            MessageSender.resendMessage2UIHandler(mUIHandler,
                    36,
                    isSuspendInSightSeeing.getValue() ? (long) SCREEN_DELAY_SIGHTSEEING : SCREEN_DELAY);
        }
    }

    public void setBlockPowerWarning(boolean enable) {
        LOG.W("HTCCamera", "setBlockPowerWarning " + enable);
        mBlockPowerWarning = enable;
    }
    public boolean isPowerWarning() {
        return mIsPowerWarning;
    }  

    public final void enableSelfTimer() {
        // Check current thread
        this.threadAccessCheck();

        // Check status
        if (this.mSelfTimerDisableCounter > 0) {
            // Dec counter
            --this.mSelfTimerDisableCounter;

            // Update property
            if (this.mSelfTimerDisableCounter <= 0) {
                // Only the last enable clears the flag and reloads the interval from settings,
                // since disabling set the interval to zero.
                this.isSelfTimerDisabled.setValue(this.mPropertyOwnerKey, false);

                // Update self-timer interval
                this.updateSelfTimerInterval();
            }
        }
    }

    public final void disableSelfTimer() {
        // Check current thread
        this.threadAccessCheck();

        // Increase counter
        ++this.mSelfTimerDisableCounter;

        // Update property
        if (this.mSelfTimerDisableCounter == 1) {
            this.isSelfTimerDisabled.setValue(this.mPropertyOwnerKey, true);
            this.setReadOnlyProperty(PROPERTY_SELF_TIMER_INTERVAL, Duration.ZERO);
            this.setReadOnlyProperty(PROPERTY_HAS_SELF_TIMER, false);
        }
    }

    final void updateSelfTimerInterval() {
        Duration interval;

        // Check status
        if (this.mSelfTimerDisableCounter <= 0) {
            // Get interval
            if (this.cameraType.getValue().isMainCamera()) {
                interval = this.getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL);
            } else {
                interval = this.getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL);
            }

            // Update property
            this.setReadOnlyProperty(PROPERTY_SELF_TIMER_INTERVAL, interval);
            // Whole seconds are compared, so an interval under one second counts as no self-timer.
            this.setReadOnlyProperty(PROPERTY_HAS_SELF_TIMER, interval.getSeconds() > 0);
            
            /* Load count down sounds */
            if(mAudioManager != null && mCountDownSoundHandle == null && interval.getSeconds() > 0){
            	if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
	            	mCountDownSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_kddi_1);
	            	mCountDownSoundMiddleHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_r_nz);
	            	mCountDownEndSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_kddi_2);
	            	mCountDownZeroSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_end_nz);
            	}else{
            		mCountDownSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown);
            		mCountDownSoundMiddleHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_r);
            		mCountDownEndSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_1);
            		mCountDownZeroSoundHandle = mAudioManager.loadSoundToMemory(R.raw.countdown_end);
            	}
            }
        }
    }

    private void setupEventHandlers() {
        // Add handlers
        this.externalCommendReceivedEvent.addHandler(new EventHandler<ExternalCommandEventArgs>() {
            @Override
            public void onEventReceived(Event<ExternalCommandEventArgs> event, Object sender, ExternalCommandEventArgs e) {
                LOG.V("HTCCamera", "External command received : ", e);
            }
        });
    }

    /* ------ Handlers ------ */
    @Override
    public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
        if (property == this.actionScreenState) {
            // Handle action screen state
            switch ((UIState) e.newValue) {
                case Opening:
                    this.onActionScreenOpening();
                    break;
                case Closed:
                    // A null capture handle is passed when no action screen exists.
                    this.onActionScreenClosed((this.mActionScreen != null) ? this.mActionScreen.getTargetCaptureHandle() : null);
                    break;
            }
        } else if (property == this.effectPanelState) {
            // Handle effect panel state
            this.onEffectPanelStateChanged((UIState) e.newValue);
        } else if (property == this.hasPopupBubble) {
            // Handle popup bubble
            if ((Boolean) e.newValue) {
                this.onPopupBubbleShown();
            }
        } else if (property == this.takingPictureState) {
            // Handle on taking picture state changed
            this.onTakingPictureStateChanged((TakingPictureState) e.newValue);
        } else if (property == this.recordingState) {
            // Handle recording state changed
            if ((e.newValue != RecordingState.Starting)
                    && ((e.oldValue != RecordingState.Starting) || (e.newValue == RecordingState.Started))) {
                if (e.newValue == RecordingState.Stopping) {
                    this.onRecordingStopping();
                }
            }

            // Broadcast event
            this.broadcastVideoRecordingStateIntent((RecordingState) e.newValue);
        }
    }

    @Override
    public void onPropertyChanged(Object property, PropertyKey key, PropertyChangeEventArgs e) {
        if (key == PROPERTY_CAMERA_PREVIEW_STATE) {
            // Handle preview state
            if (e.newValue == CameraPreviewState.STOPPED) {
                this.onPreviewStopped();
            }
        }
    }
}
