package com.htc.camera;

import android.app.Activity;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.CameraThreadComponentFactory;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.SingleHandlerEventArgs;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailEventArgs;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.io.StorageState;
import com.htc.camera.location.ILocationManager;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;
import com.htc.camera.rawphoto.IPhotoLabUI;
import com.htc.camera.rawphoto.SaveRawJpegImageTask;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IViewfinder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class CameraThread extends Thread implements IBaseObject, ComponentHost, EventHandler, CameraActivityHost
{

    static final class OneShotPreviewCallbackHandle extends Handle
    {
        public final PreviewFrameListener callback;

        public OneShotPreviewCallbackHandle(PreviewFrameListener callback)
        {
            super("OneShotPreviewCallback");
            this.callback = callback;
        }
    }

    static class ModeChangeHandle extends SessionHandle
    {
        public final CameraMode targetMode;

        public ModeChangeHandle(CameraMode targetMode)
        {
            super("ChangeMode");
            this.targetMode = targetMode;
        }
    }

    private static final int BUILD_SDK_INT = Build.VERSION.SDK_INT;
    public static final PropertyKey<Boolean> PROPERTY_IS_CAPTURING_RAW_PHOTO = new PropertyKey<Boolean>("IsCapturingRawPhoto",
            Boolean.class,
            CameraThread.class,
            Boolean.valueOf(false));
    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);
    public static final EventKey<FocusAreasEventArgs> EVENT_FOCUS_BEFORE_CAPTURING = new EventKey<FocusAreasEventArgs>("FocusBeforeCapturing",
            FocusAreasEventArgs.class,
            CameraThread.class);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_FAILED = new EventKey<MediaSaveEventArgs>("MediaSaveFailed", MediaSaveEventArgs.class, CameraThread.class);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED = new EventKey<MediaSaveEventArgs>("MediaSaved", MediaSaveEventArgs.class, CameraThread.class);
    public static final EventKey<ImageEventArgs> EVENT_POSTVIEW_RECEIVED = new EventKey<ImageEventArgs>("PostviewReceived", ImageEventArgs.class, CameraThread.class);

    /**
     * Video files use the counter key "counter_video", with the range running from 100 up to
     * Integer.MAX_VALUE.
     */
    public static final DCFInfo VIDEO_DCF_INFO = new DCFInfo("MEDIA", "VIDEO", null, "counter_video", 100, Integer.MAX_VALUE);

    public static final int DEFAULT_SHUTTER_SOUND;

    static
    {
        // The skp_shutter sound is used only when both the KDDI configuration and the
        // forced-shutter-sound setting are on. Every other configuration uses the standard shutter
        // sound.
        if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound())
        {
            DEFAULT_SHUTTER_SOUND = R.raw.skp_shutter;
        }
        else
        {
            DEFAULT_SHUTTER_SOUND = R.raw.shutter;
        }
    }

    /**
     * This uses the EXIF date-time layout, with colons in the date. SimpleDateFormat is not
     * thread-safe, so this shared static instance must not be used from several threads at once.
     */
    private static DateFormat mExifDateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    private final class InfoListener implements MediaRecorder.OnInfoListener
    {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra)
        {
            // The recorder info is forwarded with a null sender, so handlers must not rely on the
            // sender being this thread.
            mediaRecorderInfoCallbackEvent.raise(null, new MediaRecorderInfoEventArgs(mr, what, extra));
        }
    }

    public interface PreviewFrameListener
    {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] frame);
    }

    public Event<Object> HtcCallbackCaptureResultEvent;
    public Event<HtcCallbackEventArgs> HtcCallbackReceivedEvent;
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
    public Property<Boolean> isVideoPauseSupported;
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
    public Property<TakingPictureState> takingPictureState;
    public Event<ThumbnailEventArgs> videoThumbnailCreatedEvent;
    public Property<Range<Integer>> zoomRange;
    public Property<Integer> zoomValue;

    private final Object mPropertyOwnerKey = new Object();
    private Object mObjectStatusBarManager = null;
    private BaseObjectProxy mBaseObjectProxy;
    private volatile boolean mIsRunning = true;
    private CaptureResult mCaptureResult;
    CameraCharacteristics mCameraCharacteristics;
    private int mCaptureOrientation;
    private CameraMode mInitialMode = CameraMode.Photo;
    private CameraThreadComponentFactory mComponentFactory;
    private CameraThreadComponentManager mComponentManager;
    private ICaptureResolutionManager mResolutionManager;
    private ISettingsManager mSettingsManager;
    private ILocationManager mLocationManager;
    private IStorageManager mStorageManager;
    private ICaptureModeManager mCaptureModeManager;
    private IAudioManager mAudioManager;
    private IRecordingLimitController mRecordingLimitController;
    private IViewfinder mViewfinder;
    private IAutoSceneController mAutoSceneController;
    private IAutoFocusController mAutoFocusController;
    private IMediaFileWriter mMediaFileWriter;
    private PreservableCameraComponent mCameraDeviceManager;

    private Handle mShutterSoundHandle;
    private Handle mRecordingStartSoundHandle;
    private Handle mRecordingStopSoundHandle;

    private boolean mIsFirstTimeToStartPreview = true;
    private boolean mIsFirstPreviewStartAfterOpeningCamera = true;
    private PictureQuality mJPEGQuality = PictureQuality.Super;
    private RectF[] m_LatestFocusAreas = null;
    private final ArrayList<Handle> mPreCaptureAFDisableHandles = new ArrayList<Handle>();
    private Handle mPreCaptureAFHandle;
    volatile AutoFocusHandler mPreCaptureAutoFocusHandler;

    private boolean mIsGeoTaggingEnabled;
    private Location mLocation;
    private IPhotoLabUI mPhotoLabUI;

    HTCCamera mCameraActivity = null;

    private boolean mPendingExit;
    private boolean mPendingCloseCamera;
    private boolean mIsFirstFrameCached = true;

    private boolean mCanSetPreviewCallback;
    private boolean mIsPreviewCallbackSet;
    private int mPreviewCallbackDisableCounter;

    private ModeChangeHandle mPendingModeChangeHandle;

    private StopWatch mRecordingTimer = new StopWatch();
    private boolean mIsVideoRecordingStarted;
    private long mRecordingStartTime;

    private FileFormat mRecordingVideoFileFormat;
    private Path mRecordingVideoFilePath;
    private Path mRequestedFilePath;

    private boolean mCanStartPreview = true;
    private boolean mIsCaptureCanceledEventNeeded;

    private MediaInfo mLastMediaInfo = new MediaInfo();
    private FileFormat m3DFileFormat = null;
    /**
     * 1 * 1024 * 1024 bytes, which is 1 MiB.
     */
    private final long MINIMUN_CAMERA_REMAIN_SPACE = 1 * 1024 * 1024;
    private byte[] mJpegData = null;
    private volatile CameraType mInitialCameraType;
    private volatile boolean mOpenCameraDirectlyWhenStart;
    private CameraOpenFailedReason mLastCameraOpenFailedReason;
    private volatile Handle mStartProfTimer;
    private volatile Handle mAutoFocusStartProfTimer;
    private volatile Handle mAutoFocusEndProfTimer;
    volatile Handle mTakePictureStartProfTimer;
    volatile Handle mTakePictureEndProfTimer;
    private volatile Handle mOpenCameraStartProfTimer;
    private volatile Handle mOpenCameraEndProfTimer;
    private volatile Handle mStartPreviewStartProfTimer;
    private volatile Handle mStartPreviewEndProfTimer;
    private boolean mIsParamsPrepared;

    volatile CaptureHandle mCurrentPhotoCaptureHandle;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private volatile IPhotoCaptureHandler mPhotoCaptureHandler;
    private volatile VideoCaptureHandler mVideoCaptureHandler;
    boolean mIsShutterCallbackReceived;
    Handle mProcessingDialogHandle;

    private final TimerControllerBase.TimerCallback mJpegCallbackTimeoutCallback = new TimerControllerBase.TimerCallback()
    {
        @Override
        public void handleTimeout(long timeoutMS, Handle timerHandle, Object state)
        {
            if (timerHandle == null)
            {
                Debugger.printThrowableLog(new IllegalArgumentException("timerHandle cannot be null!!"));
                throw new IllegalArgumentException("timerHandle cannot be null!!");
            }
            // A timeout is acted on only while its handle is still the current JPEG timer. A timer
            // that was stopped or replaced is ignored, so a late timeout cannot fail a newer
            // capture.
            if (timerHandle.equals(mJpegCallbackTimerHandle))
            {
                LOG.I("CameraThread", ":: onPictureTaken() time out");
                // The handle is cleared before the failure event is raised so a JPEG that arrives
                // afterwards does not try to stop a timer that has already fired.
                mJpegCallbackTimerHandle = null;
                captureFailedEvent.raise(CameraThread.this, new CaptureEventArgs(null, CaptureFailedReason.Unknown));
                mCameraActivity.completeTakingPicture(mCurrentPhotoCaptureHandle);
            }
        }
    };

    TimerControllerBase mTimeoutController;
    Handle mJpegCallbackTimerHandle;
    Handle mPreviewCallbackTimerHandle;

    private final TimerControllerBase.TimerCallback mMediaRecorderTimeoutCallback = new TimerControllerBase.TimerCallback()
    {
        @Override
        public void handleTimeout(long timeoutMS, Handle timerHandle, Object state)
        {
            if (timerHandle == null)
            {
                Debugger.printThrowableLog(new IllegalArgumentException("timerHandle cannot be null!!"));
                throw new IllegalArgumentException("timerHandle cannot be null!!");
            }
            // Any media recorder timeout closes the camera, whichever timer handle fired.
            LOG.I("CameraThread", ":: OnMediaRecorderInfo() Time out. Close camera.");
            closeCamera();
        }
    };

    private final TimerControllerBase.TimerCallback mStartPreviewCallbackTimeoutCallback = new TimerControllerBase.TimerCallback()
    {
        @Override
        public void handleTimeout(long timeoutMS, Handle timerHandle, Object state)
        {
            if (LOG.E)
            {
                LOG.V("CameraThread", "mStartPreviewCallbackTimeoutCallback._ Preview HANG !");
            }
            // The UI may already be detached, and in that case a preview hang is only logged.
            if (mCameraActivity != null)
            {
                mCameraActivity.sendEmptyMessage(CameraMessage.CAMERA_UI_SHOW_INTERRUPT_DIALOG, new Object[]{"CameraDriver", "POSITIVE"});
            }
        }
    };

    private final com.htc.camera.base.EventHandler<DriverCallBackEventArgs> mJpegReceivedHandler = new com.htc.camera.base.EventHandler<DriverCallBackEventArgs>()
    {
        @Override
        public void onEvent(Object sender, Event<DriverCallBackEventArgs> event, DriverCallBackEventArgs args)
        {
            mJpegData = args.callBackData;
            if (LOG.I)
            {
                LOG.I("CameraThread", "onReceive_jpegReceivedEvent. handle: " + args.callBackDataHandle + " jpeg data : " + mJpegData);
            }
            // A JPEG tagged with a handle other than the current capture is treated as stale. The
            // current capture is ended and completed without saving, and the buffered data is
            // dropped.
            if (args.callBackDataHandle != mCurrentPhotoCaptureHandle)
            {
                LOG.W("CameraThread", "mCurrentPhotoCaptureHandle: " + mCurrentPhotoCaptureHandle);
                endTakePicture(mCurrentPhotoCaptureHandle);
                if (mCameraActivity != null)
                {
                    mCameraActivity.completeTakingPicture(mCurrentPhotoCaptureHandle);
                }
                mCurrentPhotoCaptureHandle = null;
                mJpegData = null;
                return;
            }
            // Passing a null controller and bCancel false sends the data through the normal save
            // path.
            handleCommonJpegCallback(mJpegData, null, false);
            mCurrentPhotoCaptureHandle = null;
            mJpegData = null;
        }
    };

    private final com.htc.camera.base.EventHandler<ImageEventArgs> mPostviewReceivedHandler = new com.htc.camera.base.EventHandler<ImageEventArgs>()
    {
        @Override
        public void onEvent(Object sender, Event<ImageEventArgs> event, ImageEventArgs args)
        {
            postviewImageRetrievedEvent.raise(CameraThread.this, new RawImageEventArgs(args.imageData));
            LOG.V("CameraThread", "raise postviewImageRetrievedEvent");
        }
    };

    public CameraThread(Activity activity, Handler mUIHandler)
    {
        super("Camera Thread");
        mCameraActivity = (HTCCamera) activity;
        this.mUIHandler = mUIHandler;
    }

    public final void handleCommonJpegCallback(byte[] jpegData, CameraController controller, boolean bCancel)
    {
        LOG.V("CameraThread", "handleCommonJpegCallback() - start");

        threadAccessCheck();
        mCameraActivity.invokeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // Close the processing dialog shown while a WDR picture is being taken
                if (mProcessingDialogHandle != null)
                {
                    mCameraActivity.closeProcessingDialog(mProcessingDialogHandle);
                    mProcessingDialogHandle = null;
                }
            }
        });
        CaptureHandle handle = mCurrentPhotoCaptureHandle;
        // RAW saving needs all three of the raw buffer, the capture result and the camera
        // characteristics; if any one is missing the picture is saved as a plain JPEG instead.
        boolean bHaveRaw = (mRawData == null || mCaptureResult == null || mCameraCharacteristics == null) ? false : true;
        // A canceled capture raises no event and saves nothing, but it still ends the capture and
        // clears the cached RAW metadata below.
        if (bCancel)
        {
            LOG.V("CameraThread", "handleCommonJpegCallback() - cancel save image task");
        }
        else if (jpegData == null || jpegData.length == 0)
        {
            captureFailedEvent.raise(this, new CaptureEventArgs(handle, CaptureFailedReason.DriverFail));
        }
        else
        {
            if (bHaveRaw)
            {
                // The RAW save task keeps its handle in mSaveRawMediaHandle so the capture can be
                // closed later. A null handle here means the save was not queued, which is
                // reported as a failure.
                mSaveRawMediaHandle = saveImage(new SaveRawJpegImageTask(this, handle, mRawData, mCameraCharacteristics, mCaptureResult, mCaptureOrientation, jpegData));
                if (mSaveRawMediaHandle == null)
                {
                    captureFailedEvent.raise(this, new CaptureEventArgs(handle, CaptureFailedReason.Unknown));
                }
            }
            else
            {
                SaveImageTask photoTask = new SaveImageTask(this, handle, jpegData);
                // The 3D file format is only applied when the current camera type is 3D. A null
                // format leaves the choice to the save task.
                photoTask.fileFormat = (!cameraType.getValue().is3DCamera()) ? null : m3DFileFormat;
                saveImage(photoTask);
            }
        }
        // With a pending RAW save, taking the picture ends once that save completes
        if (!bHaveRaw || mSaveRawMediaHandle == null)
        {
            endTakePicture(handle);
            if (mCameraActivity != null)
            {
                mCameraActivity.completeTakingPicture(handle);
            }
        }
        // The capture result and characteristics are cleared after every JPEG so they cannot pair
        // with the next shot. mRawData is not cleared here.
        mCaptureResult = null;
        mCameraCharacteristics = null;
        LOG.V("CameraThread", "handleCommonJpegCallback() - end");
    }

    public void handleCommonShutterCallback()
    {
        threadAccessCheck();
        // The shutter sound, shutter event and dialog are shared by photo and video-snapshot
        // captures. Only the photo path also stops the profiler timer and sets
        // mIsShutterCallbackReceived.
        if (isShutterSoundNeeded())
        {
            playShutterSound();
        }
        raiseShutterEvent(mCurrentPhotoCaptureHandle);
        if (mAutoSceneController != null)
        {
            // WDR scenes show a processing dialog from the shutter until the JPEG arrives. Both
            // the show and the close are posted through invokeAsync, so they run in posting order.
            if (mAutoSceneController.isWdrScene.getValue().booleanValue())
            {
                mCameraActivity.invokeAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mProcessingDialogHandle = mCameraActivity.showProcessingDialog();
                    }
                });
            }
        }
        else
        {
            LOG.W("CameraThread", "handleCommonShutterCallback - Cannot find IAutoSceneController.");
        }
        // The RAW flag is consumed once per shutter. The read-only property marks a RAW photo as
        // being captured, and mNeedRaw resets so the next shot does not request RAW unless asked
        // again.
        if (mNeedRaw)
        {
            setReadOnlyProperty(PROPERTY_IS_CAPTURING_RAW_PHOTO, true);
        }
        mNeedRaw = false;
    }

    private final CameraController.PictureCallback mJpegCallback = new CameraController.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, CameraController camera)
        {
            if (mJpegCallbackTimerHandle != null)
            {
                mTimeoutController.stopTimer(mJpegCallbackTimerHandle);
                mJpegCallbackTimerHandle = null;
            }
            handleCommonJpegCallback(data, camera, false);
            // This is cleared only after handleCommonJpegCallback, which reads the current handle
            // to tag the saved image and end the capture.
            mCurrentPhotoCaptureHandle = null;
        }
    };

    private final CameraController.PictureCallback mPostviewCallback = new CameraController.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, CameraController camera)
        {
            ImageEventArgs eArgs = new ImageEventArgs(data, null, mCurrentPhotoCaptureHandle, EVENT_POSTVIEW_RECEIVED);
            EVENT_POSTVIEW_RECEIVED.getEvent(CameraThread.this).raise(CameraThread.this, eArgs);
        }
    };

    private final CameraController.PictureCallback mRawCallback = new CameraController.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, CameraController camera)
        {
            mRawData = data;
            mCameraCharacteristics = mCamController.getCameraCharacteristics();
            // The capture result is fetched only when raw data actually arrived. A null result
            // then makes handleCommonJpegCallback fall back to the JPEG-only path.
            mCaptureResult = mRawData == null ? null : mCamController.getCaptureResult();
        }
    };

    private final CameraController.ShutterCallback mShutterCallback = new CameraController.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            if (mTakePictureStartProfTimer != null)
            {
                Profiler.stopTimer(mTakePictureStartProfTimer);
                mTakePictureStartProfTimer = null;
            }
            handleCommonShutterCallback();

            // This is set after the common handling, so code inside handleCommonShutterCallback
            // still sees false for the current shot.
            mIsShutterCallbackReceived = true;
        }
    };

    private final CameraController.ShutterCallback mVideoSnapshotShutterCallback = new CameraController.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            handleCommonShutterCallback();
        }
    };

    private MainHandler mCameraHandler = null;
    Handler mUIHandler = null;

    private CameraController mCamController = null;
    private MediaRecorder mRecorder = null;

    /**
     * This semaphore has a single permit, so only one holder can enter the recording section at a
     * time.
     */
    private final Semaphore m_SemaphoreRecording = new Semaphore(1);
    public Object mSyncObject = new Object();
    ParcelFileDescriptor mServiceModeVideoFileDescriptor;

    private CameraController.ErrorCallback mErrorCallback = new ErrorCallback();
    private InfoListener mInfoListener = new InfoListener();
    private ErrorListener mErrorListener = new ErrorListener();

    private final ArrayList<OneShotPreviewCallbackHandle> mOneShotPreviewCallbackHandles = new ArrayList<OneShotPreviewCallbackHandle>();

    private final CameraController.PreviewFrameCallback mPreviewCallback = new CameraController.PreviewFrameCallback()
    {
        @Override
        public void onPreviewFrame(boolean invalidFirstFrame, byte[] frame, CameraController camera)
        {
            // Only the very first preview frame is published once mIsFirstFrameCached is set.
            // Later frames are ignored until the flag is set again.
            if (mIsFirstFrameCached)
            {
                mIsFirstFrameCached = false;
                previewFrameRetrievedEvent.raise(CameraThread.this, new RawImageEventArgs(frame, false));
            }
        }
    };

    private final CameraController.PreviewFrameCallback mOneShotPreviewCallback = new CameraController.PreviewFrameCallback()
    {
        @Override
        public void onPreviewFrame(boolean invalidFirstFrame, byte[] frame, CameraController camera)
        {
            // Frames flagged as an invalid first frame are skipped, so one-shot listeners stay
            // registered until a valid frame arrives.
            if (invalidFirstFrame)
            {
                return;
            }
            if (!mOneShotPreviewCallbackHandles.isEmpty())
            {
                // The list is copied and cleared before the callbacks run, so each listener fires
                // exactly once. A listener that registers again from inside its callback waits for
                // the next frame instead of being cleared or changing the list during iteration.
                ArrayList<OneShotPreviewCallbackHandle> handles = new ArrayList<OneShotPreviewCallbackHandle>(mOneShotPreviewCallbackHandles);
                mOneShotPreviewCallbackHandles.clear();
                for (OneShotPreviewCallbackHandle handle : handles)
                {
                    handle.callback.onPreviewFrameReceived(CameraThread.this, handle, frame);
                }
            }
        }
    };

    private final AutoFocusHandler.AutoFocusListener mPreCaptureAutoFocusCallback = new AutoFocusHandler.AutoFocusListener()
    {
        @Override
        public void onAutoFocusCompleted(CameraThread cameraThread, boolean focusSucceeded, AutoFocusHandler handler)
        {
            if (mAutoFocusController != null)
            {
                mAutoFocusController.disableAutoFocus();
            }
            // Removing the pre-capture AF handle after autofocus completes releases its hold in
            // mPreCaptureAFDisableHandles. An absent handle leaves the list unchanged.
            mPreCaptureAFDisableHandles.remove(mPreCaptureAFHandle);
        }
    };

    private final ArrayList<Handle> mEnable3DPreviewHandles = new ArrayList<Handle>();
    private boolean mNeedRaw;
    byte[] mRawData;
    Handle mSaveRawMediaHandle;

    /**
     * This starts the 10-second JPEG timeout before asking the driver for a picture, so a JPEG
     * that never arrives still ends the capture through mJpegCallbackTimeoutCallback.
     */
    private void takePicture()
    {
        if (mTimeoutController != null)
        {
            mJpegCallbackTimerHandle = mTimeoutController.startTimer("JPEG call-back", 10000L,
                    mJpegCallbackTimeoutCallback, this, null);
        }
        else
        {
            mJpegCallbackTimerHandle = null;
        }
        try
        {
            // This is reset on every shot so the flag only reflects the shutter callback of the
            // current capture.
            mIsShutterCallbackReceived = false;
            if (mode.isValueEquals(CameraMode.Photo))
            {
                mTakePictureStartProfTimer = Profiler.startTimer("CameraThread.takePicture_Start");
                // The raw callback is passed only when RAW was requested, and the postview
                // callback only when the activity needs the action screen. Otherwise the driver
                // gets null for those slots.
                mCamController.takePicture(mShutterCallback, mNeedRaw ? mRawCallback : null,
                        (mCameraActivity != null && mCameraActivity.needsActionScreen()) ? mPostviewCallback : null, mJpegCallback);
            }
            else
            {
                // Outside Photo mode this is a video snapshot. It uses the snapshot shutter
                // callback and has no RAW or postview.
                mCamController.takePicture(mVideoSnapshotShutterCallback, null, mJpegCallback);
            }
        }
        catch (Throwable th)
        {
            if (mTimeoutController != null)
            {
                mTimeoutController.stopTimer(mJpegCallbackTimerHandle);
                mJpegCallbackTimerHandle = null;
            }
            throw th;
        }
    }

    public final Handle openCamera(CameraType cameraType)
    {
        // The default extra argument is 0.
        return openCamera(cameraType, 0);
    }

    /**
     * cameraType must not be null. From any other thread the request is posted to this thread's
     * handler and the returned handle is tracked asynchronously. On this thread the camera opens
     * synchronously.
     */
    public final Handle openCamera(CameraType cameraType, int extra)
    {
        if (cameraType == null)
        {
            Debugger.printArgumentNullLog("cameraType");
            throw new IllegalArgumentException();
        }
        SessionHandle handle = new SessionHandle("Camera");
        if (Thread.currentThread() != this)
        {
            LOG.V("CameraThread", "openCamera() - Open camera from another thread");
            // The message carries both the session handle and the camera type so the camera thread
            // can open the same session whose handle is returned here.
            HandlerUtils.sendMessageObject(mCameraHandler, 10000, extra, 0, new Object[]{handle, cameraType});
        }
        else
        {
            openCameraInternal(handle, cameraType, extra);
        }
        return handle;
    }

}
