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
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Trace;
import android.view.SurfaceHolder;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.IVideoSceneController;
import com.htc.camera.event.EventMode;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.imaging.PixelFormat;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.SaveVideoTask;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.ISurfaceHolderViewfinder;
import com.htc.lib3.media.HtcMediaRecorderUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extends Thread so run() can build its own Looper and handler; invokeAsync implements
 * AsyncInvoker, and onEventReceived lets it subscribe to its own cameraOpenFailedEvent and
 * callback events.
 */
public class CameraThread extends Thread implements IBaseObject, ComponentHost, com.htc.camera.event.EventHandler, AsyncInvoker {

    /**
     * Ties one PreviewFrameListener to a handle; instances wait in mOneShotPreviewCallbackHandles
     * until the next valid preview frame, are removed before their listener runs, and are passed
     * back to the listener so the caller can tell which registration fired.
     */
    static final class OneShotPreviewCallbackHandle extends Handle
    {
        public final PreviewFrameListener callback;

        public OneShotPreviewCallbackHandle(PreviewFrameListener callback)
        {
            super("OneShotPreviewCallback");
            this.callback = callback;
        }
    }

    /**
     * Session handle that carries the mode a changeMode request asks for; it can be parked in
     * mPendingModeChangeHandle while a picture is being taken and replayed later by
     * endTakePicture.
     */
    static class ModeChangeHandle extends SessionHandle
    {
        public final CameraMode targetMode;

        public ModeChangeHandle(CameraMode targetMode)
        {
            super("ChangeMode");
            this.targetMode = targetMode;
        }
    }

    /**
     * Cached platform level: 24 and above use MediaRecorder.pause, resume and MPEG_4 with pause
     * support, lower levels go through the helper class and its pausable output format.
     */
    private static final int BUILD_SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Turned true by handleCommonShutterCallback when a RAW capture was requested, and back to
     * false in onMediaSaved once the RAW+JPEG save whose handle sits in mSaveRawMediaHandle
     * completes.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_CAPTURING_RAW_PHOTO = new PropertyKey<Boolean>("IsCapturingRawPhoto",
            Boolean.class,
            CameraThread.class,
            Boolean.valueOf(false));
    /**
     * Current storage slot, defaulting to IStorage.INVALID; mirrored from the storage manager,
     * replaced by toggleStorageSlot and onStorageChangedByManager, and used as the default target
     * of saved photos and videos.
     */
    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, CameraThread.class, IStorage.INVALID);
    /**
     * Raised by takePictureInternal just before pre-capture focus with the last known focus areas;
     * handlers may replace focusAreas, and the result becomes both m_LatestFocusAreas and the
     * areas handed to the focus component.
     */
    public static final EventKey<FocusAreasEventArgs> EVENT_FOCUS_BEFORE_CAPTURING = new EventKey<FocusAreasEventArgs>("FocusBeforeCapturing",
            FocusAreasEventArgs.class,
            CameraThread.class);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_FAILED = new EventKey<MediaSaveEventArgs>("MediaSaveFailed", MediaSaveEventArgs.class, CameraThread.class);
    /**
     * Raised from onMediaSaved after mLastMediaInfo has been replaced, so a handler calling
     * getLastMediaInfo sees the item just saved.
     */
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED = new EventKey<MediaSaveEventArgs>("MediaSaved", MediaSaveEventArgs.class, CameraThread.class);
    public static final EventKey<ImageEventArgs> EVENT_POSTVIEW_RECEIVED = new EventKey<ImageEventArgs>("PostviewReceived", ImageEventArgs.class, CameraThread.class);

    /**
     * DCF naming rules for videos; its counter key "counter_video" is the settings key that
     * startVideoRecordingInternal writes after a successful start and that deleteLatestMedia
     * restores through DCFUtility.restoreFileCounter.
     */
    public static final DCFInfo VIDEO_DCF_INFO = new DCFInfo("MEDIA", "VIDEO", null, "counter_video", 100, Integer.MAX_VALUE);

    public static final int DEFAULT_SHUTTER_SOUND;

    /**
     * Chosen once at class load: skp_shutter when both FeatureConfig checks below are true,
     * shutter otherwise; startPreviewDirectlyInternal and takePictureInternal load this resource
     * into memory the first time it is needed.
     */
    static
    {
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
     * Date pattern with colon-separated date fields, the layout of the EXIF DateTime tag.
     */
    private static DateFormat mExifDateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Forwards every MediaRecorder info callback as mediaRecorderInfoCallbackEvent with a null
     * sender; it is attached to each recorder in startVideoRecordingInternal and detached in
     * releaseMediaRecorder.
     */
    private final class InfoListener implements MediaRecorder.OnInfoListener
    {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra)
        {
            mediaRecorderInfoCallbackEvent.raise(null, new MediaRecorderInfoEventArgs(mr, what, extra));
        }
    }

    /**
     * Callback for registerOneShotPreviewCallback; it gets the raw frame bytes together with the
     * handle returned at registration.
     */
    public interface PreviewFrameListener
    {
        void onPreviewFrameReceived(CameraThread cameraThread, Handle handle, byte[] frame);
    }

    /**
     * Event and property fields are assigned in run(), not here, so they stay null until the
     * thread has started; events are raised with this as sender and properties are set with
     * mPropertyOwnerKey.
     */
    public Event<EventArgs> HtcCallbackCaptureResultEvent;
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
    /**
     * Device rotation used for photo rotation, recording orientation hints and stereo audio
     * layout; starts at Landscape, and a null request is mapped to Landscape as well.
     */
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
    /**
     * True while the driver preview runs; takePictureInternal clears it when a capture is issued
     * and endTakePicture sets it again for a snapshot taken during recording.
     */
    public Property<Boolean> isLowlight;
    public Property<Boolean> isPreviewStarted;
    public Property<Boolean> isRecording;
    public Property<Boolean> isTakingPicture;
    public Property<Boolean> isVideoPauseSupported;
    public Event<MediaEventArgs> mediaDeletedEvent;
    public Event<MediaRecorderInfoEventArgs> mediaRecorderInfoCallbackEvent;
    /**
     * Photo or Video; initialised from start() and changed only by changeModeInternal, it selects
     * parameters, capture paths and whether recording state returns to Ready or Preparing.
     */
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
    /**
     * Either the ExternalOESTexture or the SurfaceHolder the driver preview was bound to, or null
     * after stopPreviewInternal; startPreviewDirectlyInternal checks that this target is ready
     * before starting.
     */
    public Property<Object> previewOutputTarget;
    public Property<Size> previewSize;
    public Event<CameraPreviewEventArgs> previewStartFailedEvent;
    public Event<CameraPreviewEventArgs> previewStartedEvent;
    public Event<CameraPreviewEventArgs> previewStartingEvent;
    public Event<EventArgs> previewStoppedEvent;
    public Event<EventArgs> previewStoppingEvent;
    public Event<OneValueEventArgs<Object>> recordingFailedEvent;
    /**
     * Recording state: Preparing, Ready, Starting, Started, Pausing, Paused, Resuming and Stopping
     * as set by the recording methods; a first start pass needs Ready and the delayed second pass
     * needs Starting.
     */
    public Property<RecordingState> recordingState;
    public Event<EventArgs> requestCloseCameraEvent;
    public Event<SingleHandlerEventArgs> requestDeleteLatestMediaEvent;
    public Event<EventArgs> requestOpenCameraEvent;
    public Event<EventArgs> savingImageEvent;
    public Event<CaptureEventArgs> shutterEvent;
    public Property<StorageState> storageState;
    public Event<OneValueEventArgs<Object>> takingPictureFailedEvent;
    /**
     * Picture state: Preparing until preview starts, Ready, Starting during checks and pre-capture
     * focus, TakingPicture once the capture is issued, then Ready again in endTakePicture.
     */
    public Property<TakingPictureState> takingPictureState;
    public Event<ThumbnailEventArgs> videoThumbnailCreatedEvent;
    /**
     * Driver zoom limits read after each open; zoomValue is rescaled into a changed range and
     * clamped to it by resetZoomInternal.
     */
    public Property<Range<Integer>> zoomRange;
    public Property<Integer> zoomValue;

    /**
     * Private key that owns this thread's properties: setValue calls must pass it, bindProperties
     * uses it to tell this class's properties from foreign ones, and exit destroys every property
     * registered under it.
     */
    private final Object mPropertyOwnerKey = new Object();
    private Object mObjectStatusBarManager = null;
    private BaseObjectProxy mBaseObjectProxy;
    /**
     * Cleared in run()'s finally block, so it turns false when the looper quits or when run() ends
     * early because a required component is missing.
     */
    private volatile boolean mIsRunning = true;
    /**
     * Together with mRawData these make a capture RAW: handleCommonJpegCallback builds a RAW+JPEG
     * save only when all three are non-null, and clears these two afterwards on every path.
     */
    private CaptureResult mCaptureResult;
    CameraCharacteristics mCameraCharacteristics;
    /**
     * Rotation in degrees computed in takePictureInternal, applied to the controller and passed on
     * to the RAW save task.
     */
    private int mCaptureOrientation;
    /**
     * Mode handed to start() before the thread runs; run() uses it as the initial value of mode.
     */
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
    /**
     * Looked up lazily from the activity's component manager the first time startPreviewInternal
     * runs.
     */
    private IViewfinder mViewfinder;
    private IAutoSceneController mAutoSceneController;
    private IAutoFocusController mAutoFocusController;
    private IMediaFileWriter mMediaFileWriter;
    /**
     * Opens and closes the camera device; required, so run() never enters its loop when
     * linkToRequiredServiceComponents cannot find it.
     */
    private PreservableCameraComponent mCameraDeviceManager;

    /**
     * In-memory sound handles, each loaded on first use and reused by later captures and
     * recordings.
     */
    private Handle mShutterSoundHandle;
    private Handle mRecordingStartSoundHandle;
    private Handle mRecordingStopSoundHandle;

    /**
     * Cleared after the first startPreviewDirectlyInternal attempt, which is where the Normal
     * component category is created and optional components are linked.
     */
    private boolean mIsFirstTimeToStartPreview = true;
    /**
     * Reset by closeCamera, so the open-to-preview profiling intervals are recorded once per
     * opened camera.
     */
    private boolean mIsFirstPreviewStartAfterOpeningCamera = true;
    private PictureQuality mJPEGQuality = PictureQuality.Super;
    /**
     * Latest focus areas, taken from the last pre-capture event or from onAutoFocusFinished, and
     * reused as the starting areas of the next pre-capture focus.
     */
    private RectF[] m_LatestFocusAreas = null;
    /**
     * Outstanding disablePreCaptureAutoFocus handles; pre-capture auto focus is skipped while this
     * list is non-empty.
     */
    private final ArrayList<Handle> mPreCaptureAFDisableHandles = new ArrayList<Handle>();
    /**
     * Handle returned by the default pre-capture focus; onAutoFocusFinished and
     * onAutoFocusCanceled continue the capture only when the event's handle matches this one.
     */
    private Handle mPreCaptureAFHandle;
    volatile AutoFocusComponent mPreCaptureAutoFocusHandler;

    private boolean mIsGeoTaggingEnabled;
    private Location mLocation;
    private IPhotoLabUI mPhotoLabUI;

    HTCCamera mCameraActivity = null;

    /**
     * Guarded by synchronized(this); exit sets mPendingExit while a camera close is still pending,
     * and endTakePicture, endCaptureVideo and handleCommonCallbackTimeout consume both flags and
     * run the deferred exit or close.
     */
    private boolean mPendingExit;
    private boolean mPendingCloseCamera;
    /**
     * Starts true; while true, pre-capture auto focus is skipped, and
     * setFirstFrameCacheStateInternal recommits parameters when it changes.
     */
    private boolean mIsFirstFrameCached = true;

    /**
     * mCanSetPreviewCallback is true only while preview runs and the camera is not handed to the
     * recorder; mIsPreviewCallbackSet records that the buffered callback is installed; a positive
     * mPreviewCallbackDisableCounter holds off installing it.
     */
    private boolean mCanSetPreviewCallback;
    private boolean mIsPreviewCallbackSet;
    private int mPreviewCallbackDisableCounter;

    private ModeChangeHandle mPendingModeChangeHandle;

    /**
     * Stopwatch for recorded time: restarted once the recorder is prepared, stopped on pause,
     * started on resume and stopped when recording stops; its elapsed time becomes the saved
     * duration.
     */
    private StopWatch mRecordingTimer = new StopWatch();
    /**
     * mIsVideoRecordingStarted is true from a successful recorder start until endCaptureVideo;
     * mRecordingStartTime is the elapsedRealtime of that start and drives the 1200 ms minimum
     * length.
     */
    private boolean mIsVideoRecordingStarted;
    private long mRecordingStartTime;

    private FileFormat mRecordingVideoFileFormat;
    private Path mRecordingVideoFilePath;
    /**
     * File path the launching caller asked for, set by initializeStorageSlot only when the target
     * is a path rather than a file descriptor.
     */
    private Path mRequestedFilePath;

    /**
     * Cleared while a picture is in progress so startPreviewDirectlyInternal refuses to start;
     * restored by endTakePicture, closeCamera and the capture failure paths.
     */
    private boolean mCanStartPreview = true;
    /**
     * Set by cancelTakingPictureInternal so that endTakePicture raises captureCanceledEvent once,
     * before captureStoppedEvent.
     */
    private boolean mIsCaptureCanceledEventNeeded;

    /**
     * Last saved media, replaced in onMediaSaved and handed out only as clones.
     */
    private MediaInfo mLastMediaInfo = new MediaInfo();
    /**
     * Format for photos taken with a 3D camera; when null, saveImage falls back to Jpeg.
     */
    private FileFormat m3DFileFormat = null;
    /**
     * One megabyte; the same 1048576-byte margin appears as a literal in
     * calculatePicturesRemaining and checkInternalDataSpace.
     */
    private final long MINIMUN_CAMERA_REMAIN_SPACE = 1 * 1024 * 1024;
    /**
     * Copy of the last JPEG bytes, set or cleared by saveImage depending on the start mode and
     * cleared by closeCamera.
     */
    private byte[] mJpegData = null;
    /**
     * Written by start() before the thread runs and read in run(); the camera is opened there only
     * when a type is given and mOpenCameraDirectlyWhenStart is true.
     */
    private volatile CameraType mInitialCameraType;
    private volatile boolean mOpenCameraDirectlyWhenStart;
    /**
     * Reason from the last cameraOpenFailedEvent, recorded by onEventReceived;
     * startPreviewInternal maps it to a preview start result.
     */
    private CameraOpenFailedReason mLastCameraOpenFailedReason;
    /**
     * Profiler timestamps for startup, focus, capture, open and preview intervals.
     */
    private volatile Handle mStartProfTimer;
    private volatile Handle mAutoFocusStartProfTimer;
    private volatile Handle mAutoFocusEndProfTimer;
    volatile Handle mTakePictureStartProfTimer;
    volatile Handle mTakePictureEndProfTimer;
    private volatile Handle mOpenCameraStartProfTimer;
    private volatile Handle mOpenCameraEndProfTimer;
    private volatile Handle mStartPreviewStartProfTimer;
    private volatile Handle mStartPreviewEndProfTimer;
    /**
     * True after openCamera has already applied preview parameters; the next startPreviewInternal
     * skips setup once and clears it, and invalidateCameraParameters or closeCamera clears it to
     * force setup.
     */
    private boolean mIsParamsPrepared;

    /**
     * Current capture handles and the components that accepted them; a null handle means no
     * capture of that kind is running, and later calls compare their handle against these to
     * reject stale ones.
     */
    volatile CaptureHandle mCurrentPhotoCaptureHandle;
    private volatile CaptureHandle mCurrentVideoCaptureHandle;
    private volatile IPhotoCaptureHandler mPhotoCaptureHandler;
    private volatile VideoRecorderControl mVideoCaptureHandler;
    /**
     * Reset before each driver capture in takePicture.
     */
    boolean mIsShutterCallbackReceived;
    Handle mProcessingDialogHandle;

    /**
     * Passed to the 10-second JPEG call-back timer started in takePicture.
     */
    private final TimerControllerBase.TimerCallback mJpegCallbackTimeoutCallback = new CameraThread$1(this);

    /**
     * Optional timer component; when it is absent no JPEG, first-preview-frame or recorder-start
     * timers are started.
     */
    TimerControllerBase mTimeoutController;
    Handle mJpegCallbackTimerHandle;
    Handle mPreviewCallbackTimerHandle;

    /**
     * Passed to the 5-second timer that guards the default MediaRecorder.start call.
     */
    private final TimerControllerBase.TimerCallback mMediaRecorderTimeoutCallback = new CameraThread$2(this);

    /**
     * Passed to the 5-second first-preview-frame timer in startPreviewDirectlyInternal.
     */
    private final TimerControllerBase.TimerCallback mStartPreviewCallbackTimeoutCallback = new CameraThread$3(this);

    /**
     * Both handlers are registered on the photo capture component that accepts a capture; the
     * postview one is removed again in endTakePicture.
     */
    private final com.htc.camera.base.EventHandler<DriverCallBackEventArgs> mJpegReceivedHandler = new CameraThread$5(this);

    private final com.htc.camera.base.EventHandler<ImageEventArgs> mPostviewReceivedHandler = new CameraThread$6(this);

    /**
     * Stores only the activity and UI handler; properties, events, the handler and all components
     * are created later in run(), so start() must be called before most methods work. The activity
     * is cast to HTCCamera here.
     */
    public CameraThread(Activity activity, Handler mUIHandler)
    {
        super("Camera Thread");
        mCameraActivity = (HTCCamera) activity;
        this.mUIHandler = mUIHandler;
    }

    /**
     * Must run on this thread. A cancel skips saving, and a null or empty JPEG raises
     * captureFailedEvent with DriverFail; otherwise a RAW+JPEG task is saved when RAW inputs
     * exist, else a plain JPEG task. The capture ends here unless a RAW save handle was obtained.
     */
    public final void handleCommonJpegCallback(byte[] jpegData, CameraController controller, boolean bCancel)
    {
        LOG.V("CameraThread", "handleCommonJpegCallback() - start");

        threadAccessCheck();
        mCameraActivity.invokeAsync(new CameraThread$4(this));
        CaptureHandle handle = mCurrentPhotoCaptureHandle;
        // RAW needs all three inputs at once; if any of raw data, capture result or
        // characteristics is null, the JPEG is saved on its own.
        boolean bHaveRaw = (mRawData == null || mCaptureResult == null || mCameraCharacteristics == null) ? false : true;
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
                // The save handle is kept so onMediaSaved can recognise this save and end the
                // capture then; a null handle means the media writer refused the task.
                mSaveRawMediaHandle = saveImage(new SaveRawJpegImageTask(this, handle, mRawData, mCameraCharacteristics, mCaptureResult, mCaptureOrientation, jpegData));
                if (mSaveRawMediaHandle == null)
                {
                    captureFailedEvent.raise(this, new CaptureEventArgs(handle, CaptureFailedReason.Unknown));
                }
            }
            else
            {
                SaveImageTask photoTask = new SaveImageTask(this, handle, jpegData);
                // A 3D camera saves in m3DFileFormat; a null format lets saveImage default to
                // Jpeg.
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
        // Cleared on cancel too, so the next capture never reuses RAW metadata from this one.
        mCaptureResult = null;
        mCameraCharacteristics = null;
        LOG.V("CameraThread", "handleCommonJpegCallback() - end");
    }

    /**
     * Runs on this thread at shutter time: plays the shutter sound when needed, raises
     * shutterEvent for the current photo handle, posts a UI action when the auto scene controller
     * reports isWdrScene, and turns a pending RAW request into PROPERTY_IS_CAPTURING_RAW_PHOTO.
     */
    public void handleCommonShutterCallback()
    {
        threadAccessCheck();
        if (isShutterSoundNeeded())
        {
            playShutterSound();
        }
        raiseShutterEvent(mCurrentPhotoCaptureHandle);
        if (mAutoSceneController != null)
        {
            if (mAutoSceneController.isWdrScene.getValue().booleanValue())
            {
                mCameraActivity.invokeAsync(new CameraThread$7(this));
            }
        }
        else
        {
            LOG.W("CameraThread", "handleCommonShutterCallback - Cannot find IAutoSceneController.");
        }
        if (mNeedRaw)
        {
            setReadOnlyProperty(PROPERTY_IS_CAPTURING_RAW_PHOTO, true);
        }
        // Cleared on each shutter, so a RAW request applies to a single capture.
        mNeedRaw = false;
    }

    /**
     * Driver JPEG callback, passed to takePicture in both photo and video-snapshot modes.
     */
    private final CameraController.PictureCallback mJpegCallback = new CameraThread$8(this);

    /**
     * Passed as the postview callback only when the activity needs an action screen.
     */
    private final CameraController.PictureCallback mPostviewCallback = new CameraThread$9(this);

    /** Free while true; the viewfinder takes it (sets false) while it receives postview images. */
    public boolean canReceivePostview = true;

    /**
     * Passed as the raw callback only when mNeedRaw is set.
     */
    private final CameraController.PictureCallback mRawCallback = new CameraThread$10(this);

    /**
     * Photo-mode shutter callback; the next one is used for snapshots taken while recording.
     */
    private final CameraController.ShutterCallback mShutterCallback = new CameraThread$11(this);

    private final CameraController.ShutterCallback mVideoSnapshotShutterCallback = new CameraThread$12(this);

    /**
     * mCameraHandler is created in run() on this thread's Looper; until then, requests that check
     * for it log an error and do nothing.
     */
    private MainHandler mCameraHandler = null;
    Handler mUIHandler = null;

    private CameraController mCamController = null;
    private MediaRecorder mRecorder = null;

    /**
     * One permit held while a recording runs: acquired after a successful start and released in
     * endCaptureVideo; stopVideoRecording with synchronize acquires and releases it to wait for
     * that release.
     */
    private final Semaphore m_SemaphoreRecording = new Semaphore(1);
    public Object mSyncObject = new Object();
    /**
     * Descriptor the launching caller asked to record into; while set, recordings go to it instead
     * of a DCF path, and resetServiceModeVideoFileDescriptor closes it.
     */
    ParcelFileDescriptor mServiceModeVideoFileDescriptor;

    private CameraController.ErrorCallback mErrorCallback = new ErrorCallback();
    private InfoListener mInfoListener = new InfoListener();
    private ErrorListener mErrorListener = new ErrorListener();

    /**
     * Pending one-shot frame requests, drained by onOneShotPreviewFrameReceived on the next valid
     * frame.
     */
    private final ArrayList<OneShotPreviewCallbackHandle> mOneShotPreviewCallbackHandles = new ArrayList<OneShotPreviewCallbackHandle>();

    /**
     * Buffered callback used while previewFrameRetrievedEvent has handlers; the one-shot callback
     * below is used when only one-shot requests are waiting.
     */
    private final CameraController.PreviewFrameCallback mPreviewCallback = new CameraThread$26(this);

    private final CameraController.PreviewFrameCallback mOneShotPreviewCallback = new CameraThread$27(this);

    /**
     * Given to AutoFocusComponent.preCaptureAutoFocus so the focus component that accepts can
     * continue the capture.
     */
    private final AutoFocusComponent.AutoFocusCallback mPreCaptureAutoFocusCallback = new CameraThread$39(this);

    /**
     * Outstanding enable3DPreview handles; while non-empty, startPreviewInternal tries an OpenGL
     * texture as the preview target first.
     */
    private final ArrayList<Handle> mEnable3DPreviewHandles = new ArrayList<Handle>();
    /**
     * mNeedRaw requests raw data for the next capture, mRawData holds the bytes, and
     * mSaveRawMediaHandle marks a RAW+JPEG save that is still running.
     */
    private boolean mNeedRaw;
    byte[] mRawData;
    Handle mSaveRawMediaHandle;

    /**
     * Issues the built-in driver capture. A 10-second JPEG timer is started first so a lost
     * callback still ends the capture; if the driver call throws, the timer is stopped and the
     * error rethrown to takePictureInternal, which fails the capture.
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
            mIsShutterCallbackReceived = false;
            if (mode.isValueEquals(CameraMode.Photo))
            {
                mTakePictureStartProfTimer = Profiler.startTimer("CameraThread.takePicture_Start");
                // Photo mode: the raw callback only when RAW was requested, the postview callback
                // only when an action screen is shown.
                mCamController.takePicture(mShutterCallback, mNeedRaw ? mRawCallback : null,
                        (mCameraActivity != null && mCameraActivity.needsActionScreen()) ? mPostviewCallback : null, mJpegCallback);
            }
            else
            {
                // Video mode: a snapshot during recording, with its own shutter callback and no
                // raw or postview data.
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

    /**
     * Opens with no flags.
     */
    public final Handle openCamera(CameraType cameraType)
    {
        return openCamera(cameraType, 0);
    }

    /**
     * Returns a handle at once. From another thread the open is posted as message 10000 with extra
     * in arg1, so results arrive through cameraOpenEvent or cameraOpenFailedEvent; a null type
     * throws IllegalArgumentException.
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
            HandlerUtils.sendMessageObject(mCameraHandler, 10000, extra, 0, new Object[]{handle, cameraType});
        }
        else
        {
            openCameraInternal(handle, cameraType, extra);
        }
        return handle;
    }


    /**
     * Returns true when the requested camera is open afterwards. Cases in order: an unsupported
     * type fails; an already open camera succeeds only for the same type; flag bit 1 records the
     * type without opening hardware; otherwise the device manager opens it, zoom and focus
     * properties are refreshed and preview parameters are prepared.
     */
    private boolean openCameraInternal(Handle handle, CameraType camType, int flags){
        LOG.V("CameraThread", "openCamera(" + camType + ") - start");
        LOG.V("CameraThread", "openCamera() - Flags : ", flags);

        boolean isSuccess = false;

        if(camType.isSupported == false){
            LOG.E("CameraThread", "openCamera() - Camera '" + camType + "' is not supported");
            cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, CameraOpenFailedReason.InvalidCamera));
        }
        else if(mCamController != null){
            // Here cameraType is the field property and camType the argument; reopening the same
            // camera only re-reports the existing controller.
            if(cameraType.isValueEquals(camType)){
                cameraOpenEvent.raise(this, new CameraDeviceEventArgs(handle, mCamController));
                isSuccess = true;
            }
            else{
                LOG.E("CameraThread", "openCamera() - Trying to open camera '" + camType + "', but camera '" + cameraType.getValue() + "' is already open");
                cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, CameraOpenFailedReason.InvalidCamera));
            }
        }
        else if((flags & 1) != 0){
            // Bit 1 of flags updates cameraType without touching the device.
            LOG.W("CameraThread", "openCamera() - Change property directly");
            cameraType.setValue(mPropertyOwnerKey, camType);
            isSuccess = true;
        }
        else{
            cameraOpeningEvent.raise(this, new CameraDeviceEventArgs(handle, camType));

            Trace.beginSection("CameraThread.OpenCamera");
            mOpenCameraStartProfTimer = Profiler.startTimer("CameraThread.OpenCamera.Start");
            Reference<CameraController> outCamController = new Reference<>();
            // A null reason means success, and outCamController then holds the new controller.
            CameraOpenFailedReason cameraOpenFailedReason = mCameraDeviceManager.openCamera(camType, outCamController);
            mOpenCameraEndProfTimer = Profiler.startTimer("CameraThread.OpenCamera.End");

            Trace.endSection();
            Profiler.checkInterval(mOpenCameraStartProfTimer, mOpenCameraEndProfTimer);

            // On failure mCamController stays null, which is what startPreviewInternal checks
            // after its open call.
            if(cameraOpenFailedReason != null){
                cameraOpenFailedEvent.raise(this, new CameraDeviceEventArgs(handle, camType, cameraOpenFailedReason));
            }
            else {
                mCamController = outCamController.target;
                // The error handler is attached before any other device call.
                mCamController.setErrorCallback(mErrorCallback);
                cameraType.setValue(mPropertyOwnerKey, camType);

                // Update zoom range
                CameraController.SettingInfo zoomSettingInfo = mCamController.getSettingsInfo("taking-picture-zoom");
                int min = zoomSettingInfo.getMin();
                int max = zoomSettingInfo.getMax();
                // A first open, with no old range, starts at the minimum zoom; a changed range
                // rescales the current value proportionally.
                Range<Integer> oldZoomRange = zoomRange.getValue();
                Range<Integer> newZoomRange = new Range<>(min, max);
                zoomRange.setValue(mPropertyOwnerKey, newZoomRange);

                if (oldZoomRange == null) {
                    zoomValue.setValue(mPropertyOwnerKey, newZoomRange.minimum);
                } else if (!oldZoomRange.equals(newZoomRange)) {
                    // Update zoom value
                    double percentInOldZoomRange = (zoomValue.getValue() - oldZoomRange.minimum) / (double) (oldZoomRange.maximum - oldZoomRange.minimum);
                    // Example: old range 0..60 with value 30 gives a ratio of 0.5; in a new range
                    // 0..100 that becomes 50.
                    int zoomValueInNewZoomRange = (int) ((newZoomRange.maximum - newZoomRange.minimum) * percentInOldZoomRange) + newZoomRange.minimum;
                    zoomValue.setValue(mPropertyOwnerKey,zoomValueInNewZoomRange);
                }

                // Update isContinuousAFSupported
                isContinuousAFSupported.setValue(mPropertyOwnerKey, mCamController.isPictureCAFSupported());

                // Set antibanding after opening camera
                mCamController.setAntibanding("auto");

                // Set camera force-record flag on the audio manager, if there is one
                if(mAudioManager != null){
                    mAudioManager.setParameters("CAMERA_FORCE_RECORD=true");
                }

                cameraOpenEvent.raise(this, new CameraDeviceEventArgs(handle, mCamController));
                // Parameters are prepared right after opening and mIsParamsPrepared is set, so the
                // first startPreviewInternal does not repeat the work.
                setupParamsBeforeStartingPreview(handle);
                mIsParamsPrepared = true;

                LOG.V("CameraThread", "openCamera() - end");
                isSuccess =  true;
            }
        }

        return isSuccess;
    }

    /**
     * Drops a queued cross-thread open request; an open already running on this thread is not
     * affected.
     */
    public final void cancelOpeningCamera(){
	        HandlerUtils.removeMessage(mCameraHandler, 10000);
	    }

    /**
     * Must run on this thread. Marks prepared parameters stale so the next startPreviewInternal
     * calls setupParamsBeforeStartingPreview; a running preview is only logged and keeps its
     * parameters until it is restarted.
     */
    public final void invalidateCameraParameters() {
        threadAccessCheck();

        if (mIsParamsPrepared) {
            LOG.V("CameraThread", "invalidateCameraParameters()");
            mIsParamsPrepared = false;

            if (isPreviewStarted.getValue()) {
                LOG.W("CameraThread", "invalidateCameraParameters() - Preview is already started");
            }
        }
    }

    /**
     * Builds the full preview parameter set (capture mode flags, dual-lens, flash, camera mode
     * with recording hint and stabilization, preview and picture sizes, zoom, rotation, frame
     * rate, PIP video mode), lets components add theirs through
     * preparingParamsBeforePreviewStartEvent, then commits once. previewSize is taken from what
     * the controller reports.
     */
    private void setupParamsBeforeStartingPreview(Handle handle) {
        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - Start");

        if (mCamController == null) {
            LOG.E("CameraThread", "setupParamsBeforeStartingPreview - No camera device");
            return;
        }

        CameraType currentCameraType = cameraType.getValue();
        CaptureMode captureMode = null;

        // Capture mode
        if (mCamController.getStringCameraParameter("capture-mode-values") != null) {

            // zsl is set only when the platform check holds for the main camera in photo mode;
            // otherwise capture-mode is normal, and drivers without capture-mode-values get
            // neither.
            if (DisplayDevice.isNvidiaPlatform() && currentCameraType == CameraType.Main && mode.isValueEquals(CameraMode.Photo)) {
                mCamController.setCameraParameter("capture-mode", "zsl");
            } else {
                mCamController.setCameraParameter("capture-mode", "normal");
            }
        }

        mCaptureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        // Looked up on each setup so the current capture mode selection is used.
        if (mCaptureModeManager != null) {
            captureMode = mCaptureModeManager.captureMode.getValue();
        }

        // Under this platform check, RAW photo capture mode turns zsd-mode off and every other
        // mode turns it on.
        if (DisplayDevice.isMTKPlatform()) {
            if(captureMode instanceof RawPhotoCaptureMode){
                LOG.V("CameraThread", "Switch to non-zsd mode");
                mCamController.setCameraParameter("zsd-mode", "off");
            } else {
                LOG.V("CameraThread", "Switch to zsd mode");
                mCamController.setCameraParameter("zsd-mode", "on");
            }
            mCamController.setCameraParameter("mtk-cam-mode", 1);
        }

        if (FeatureConfig.IsSwitchZslAtApSide()) {
            mCamController.setCameraParameter("zsl", "on");
        }
        // Enable dual-lens before starting preview unless panorama is used
        if (mCamController.getStringCameraParameter("enable-dual-lens") != null && FeatureConfig.isDualLensDisabledInPanorama()){

            // Panorama, either directly or as the default mode behind a user mode, disables
            // dual-lens; any other mode enables it.
            if(captureMode instanceof PanoramaCaptureMode
                    || (captureMode instanceof UserCaptureMode && ((UserCaptureMode)captureMode).getDefaultCaptureMode() instanceof PanoramaCaptureMode)){
                LOG.V("CameraThread", "Disable dual-lens before starting preview for panorama capture mode");
                mCamController.setCameraParameter("enable-dual-lens", "false");

            }else{
                LOG.V("CameraThread", "Enable dual-lens before starting preview");
                mCamController.setCameraParameter("enable-dual-lens",  "true");
            }
        }

        // Flash mode
        mCamController.setFlashMode(flashMode.getValue().value);

        // Camera mode, recording hint and video stabilization
        if (mode.getValue() == CameraMode.Video) {
            mCamController.setCameraParameter("cam-mode", 1);
            mCamController.setRecordingHint(true);

            if (mCamController.isVideoStabilizationSupported()) {
                Resolution resolution = mResolutionManager.videoResolution.getValue();
                if (resolution != null) {
                    boolean isEnabled = false;
                    // Stabilization is considered only for the main camera without OIS and a video
                    // width from the smaller of the screen width and the 720p width, up to but not
                    // including the 3840x2160 width.
                    boolean isVideoStabilizationSupportedResolution = (currentCameraType == CameraType.Main &&
                            mCamController.isOisSupported() == false &&
                            resolution.width >= Math.min(ScreenResolution.CURRENT.actualWidth, Resolution.Video_720p.width) &&
                            resolution.width < Resolution.Video_3840x2160.getWidth());

                    if (isVideoStabilizationSupportedResolution) {
                        isEnabled = true;
                    }

                    // When the user may choose, the stored setting decides, except QVGA and MMS
                    // resolutions or missing settings, which force it off.
                    if (isEnabled && FeatureConfig.canSelectVideoStabilization()) {
                        CameraSettings cameraSettings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);

                        if (cameraSettings != null
                                && !(resolution.equals(Resolution.Video_QVGA) || resolution.isMmsVideo())) {

                            isEnabled = cameraSettings.isVideoStabilizationEnabled.getValue();
                        }else{
                            isEnabled = false;
                        }
                    }
                    LOG.V("CameraThread", "videoStabilization : " + isEnabled);
                    mCamController.setVideoStabilization(isEnabled);
                }
            }
        } else {
            mCamController.setCameraParameter("cam-mode", 0);
            mCamController.setRecordingHint(false);
        }

        // A null size logs an error and leaves the size the driver already has.
        Size photoPreviewSize = mResolutionManager.photoPreviewSize.getValue();
        Size videoPreviewSize = mResolutionManager.videoPreviewSize.getValue();
        Resolution videoResolution = mResolutionManager.videoResolution.getValue();

        // Set photo/video preview size
        if (videoResolution != null) {
            // Sent as "WIDTHxHEIGHT", for example "1920x1080".
            String videoSize = videoResolution.width + "x" + videoResolution.height;
            mCamController.setCameraParameter("video-size", videoSize);
            LOG.V("CameraThread", "setCameraParameter('video-size','" + videoSize + "')");
        }

        switch (mode.getValue()) {
            case Photo:
                if (photoPreviewSize != null) {
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (photo) is ", photoPreviewSize.width, " x ", photoPreviewSize.height);
                    mCamController.setPreviewSizeParameter(photoPreviewSize.width, photoPreviewSize.height);

                    Resolution resolution = mResolutionManager.photoResolution.getValue();
                    if (resolution != null) {

                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Photo resolution is ", resolution.getWidth(), " x ", resolution.getHeight());
                        mCamController.setPictureSizeParameter(resolution.getWidth(), resolution.getHeight());
                    } else {
                        LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No photo resolution");
                    }
                } else {
                    LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No photo preview size");
                }
                break;
            case Video:
                if (videoPreviewSize != null) {

                    // Use a 720p preview size for full HD video on NVIDIA platform
                    if (mResolutionManager.videoResolution.getValue().isFullHDVideo() && DisplayDevice.isNvidiaPlatform()) {
                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (video) is ",
                                1280, " x ", 720);
                        mCamController.setPreviewSizeParameter(1280, 720);
                    } else {
                        LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Preview size (video) is ",
                                videoPreviewSize.width, " x ", videoPreviewSize.height);
                        mCamController.setPreviewSizeParameter(videoPreviewSize.width, videoPreviewSize.height);
                    }

                    Resolution videoSize = mResolutionManager.videoResolution.getValue();
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Videosnapshot, video size: ", videoSize);

                    // Snapshot picture size: start at the video size and keep the widest supported
                    // picture size of the same aspect ratio. Example: 1920x1080 video with
                    // supported 4160x2340 and 3264x2448, the first classed as the same ratio,
                    // picks 4160x2340 because 4160 > 1920.
                    AspectRatio videoAspectRatio = AspectRatio.getAspectRatio(videoSize.getWidth(), videoSize.getHeight());
                    Size exceptedPhotoSize = new Size(videoSize.getWidth(), videoSize.getHeight());
                    AspectRatio photoAspectRatio = AspectRatio.Unknown;
                    List<Camera.Size> supportedPictureSizes = mCamController.getSupportedPictureSizes();
                    // Find a larger photo size that has same aspect ratio as video
                    for (int i = 0; i < supportedPictureSizes.size(); i++) {
                        photoAspectRatio = AspectRatio.getAspectRatio(supportedPictureSizes.get(i).width, supportedPictureSizes.get(i).height);
                        if (photoAspectRatio.equals(videoAspectRatio)) {
                            if (supportedPictureSizes.get(i).width > exceptedPhotoSize.width) {
                                exceptedPhotoSize.width = supportedPictureSizes.get(i).width;
                                exceptedPhotoSize.height = supportedPictureSizes.get(i).height;
                            }
                        }
                    }
                    LOG.V("CameraThread", "setupParamsBeforeStartingPreview() - Videosnapshot, expected photo size: ", exceptedPhotoSize.width, " x ", exceptedPhotoSize.height);
                    mCamController.setPictureSizeParameter(exceptedPhotoSize.width, exceptedPhotoSize.height);
                } else {
                    LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - No video preview size");
                }
                break;
            default:
                LOG.E("CameraThread", "setupParamsBeforeStartingPreview() - Unknown camera mode : " + mode.getValue());
                break;
        }

        // Set zoom
        CameraController.SettingInfo zoomSettingInfo = mCamController.getSettingsInfo("taking-picture-zoom");
        // Secondary cameras start at minimum zoom unless all cameras share features; otherwise the
        // shared zoomValue is applied.
        if(!currentCameraType.isMainCamera() && !FeatureConfig.supportSameFeaturesForAllCameras()){
            mCamController.setZoom(zoomSettingInfo.getMin());
        }else{
            mCamController.setZoom(zoomValue.getValue());
        }

        // Set capture rotation before starting preview
        if (DisplayDevice.isMTKPlatform()){
            setCaptureRotationToMTKDriver(captureRotation.getValue());
        }

        // Set framerate range after setting other parameters (for MMS mode)
        if(FeatureConfig.canChangeFrameRate() && isMMSRecording()){
            // Both ends at 15 * 1000 pin a fixed rate for MMS recording; otherwise the range 1 to
            // 200 * 1000 leaves the driver free to choose.
            mCamController.setPreviewFpsRange(false, 15 * 1000, 15 * 1000);
        } else {
            mCamController.setPreviewFpsRange(false, 1, 200 * 1000);
        }

        // Raised before the commit, so handlers adjust the same pending parameter set.
        preparingParamsBeforePreviewStartEvent.raise(this, new CameraParamsSetupEventArgs(handle, mCamController));

        // Reads back the size the driver accepted and publishes it as previewSize, which frame
        // size checks and buffer sizing rely on.
        Camera.Size previewSizeParameter = mCamController.getPreviewSizeParameter();
        previewSize.setValue(mPropertyOwnerKey, new Size(
                previewSizeParameter.width, previewSizeParameter.height
        ));

        // Set video-mode to 3 for MTK PIP mode
        if(DisplayDevice.isMTKPlatform()){
            IDualCameraController dualCameraController = mComponentManager.getComponent(IDualCameraController.class);
            // With dual camera enabled on this platform, video-mode is set to 3.
            if(dualCameraController != null && dualCameraController.isDualCameraEnabled.getValue()){
                LOG.V("setupParamsBeforeStartingPreview", "Set video-mode to 3 for MTK PIP mode");
                mCamController.setCameraParameter("video-mode", "3");
            }
        }

        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - Set parameters");
        // Single commit of every parameter set above.
        mCamController.doSetCameraParameters();

        LOG.V("CameraThread", "setupParamsBeforeStartingPreview - End");
    }

    /*** [API] Start preview */
    public Handle startPreview(){
        return startPreview(null);
    }

    /*** [API] Start preview */
    public Handle startPreview(CameraType camType) {
        // Returns a handle at once; a null camType keeps the current camera. From another thread
        // the request becomes message 10001 carrying the handle and type.
        Handle hStartPreview = new SessionHandle("StartPreview");
        LOG.V("CameraThread", "startPreview() - Create handle : ", hStartPreview);

        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "startPreview() - Start preview from another thread");
            HandlerUtils.sendMessageObject(mCameraHandler, 10001, 0, 0, new Object[]{hStartPreview, camType});
        } else {
            startPreviewInternal(hStartPreview, camType);
        }

        return hStartPreview;
    }
    private static final String TAG = "CameraThread";
    /**
     * Message codes shared with MainHandler: MSG_START_PREVIEW starts preview without opening or
     * parameter setup, MSG_CLOSE_CAMERA closes the camera; startPreviewDirectlyInternal checks for
     * a queued close before installing frame callbacks.
     */
    private static final int MSG_CLOSE_CAMERA = 10003;
    private static final int MSG_START_PREVIEW = 10002;

    /**
     * Starts the preview on the camera thread, opening the camera first if needed.
     */
    final CameraPreviewStartResult startPreviewInternal(final Handle handle, CameraType cameraType) {
        // Returns Successful at once when preview already runs, re-raising the started events for
        // this handle. Otherwise it clears a Full storage state, closes a different camera, opens
        // the requested one, prepares parameters unless openCamera just did, binds a target under
        // the activity's preview lock, and delegates the start to startPreviewDirectlyInternal.
        LOG.V(TAG, "startPreviewInternal() - Start");
        CameraPreviewStartResult startResult;
        LOG.V(TAG, "startPreviewInternal() - Handle : ", handle);
        if (this.isPreviewStarted.getValue()) {
            LOG.V(TAG, "startPreviewInternal() - Preview is already started");
            this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
            // A pending first-frame timer means the first frame has not arrived yet; without one
            // the first-frame event can be raised now.
            if (mPreviewCallbackTimerHandle == null) {
                this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
            }
            startResult = CameraPreviewStartResult.Successful;
        } else {
            StorageState storageState = this.storageState.getValue();
            // A Full state is reset to OK here; storage is checked again before any capture.
            if (storageState == StorageState.Full) {
                this.storageState.setValue(mPropertyOwnerKey, StorageState.OK);
            }
            if (cameraType == null) {
                cameraType = this.cameraType.getValue();
            } else if (cameraType != this.cameraType.getValue()) {
                // Only an explicit different type closes the camera; the preview then starts on
                // the new one.
                LOG.W(TAG, "Start preview with different camera, close previous camera first");
                closeCamera();
            }
            if (mCamController == null) {
                // On this thread openCamera runs synchronously, so mCamController and
                // mLastCameraOpenFailedReason are already updated when it returns.
                openCamera(cameraType);
                if (mCamController == null || !this.cameraType.isValueEquals(cameraType)) {
                    LOG.W(TAG, "startPreviewInternal mLastCameraOpenFailedReason:" + mLastCameraOpenFailedReason);
                    // Maps each open failure reason to the preview result of the same name, with
                    // NoToken mapped to NoCameraToken and any other reason to CameraOpenFailed.
                    switch (mLastCameraOpenFailedReason) {
                        case CameraHWOpenFail: {
                            LOG.E(TAG, "startPreviewInternal() - CameraHWOpenFail");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraHWOpenFail));
                            startResult = CameraPreviewStartResult.CameraHWOpenFail;
                            return startResult;
                        }
                        case CameraPolicyDisabled: {
                            LOG.E(TAG, "startPreviewInternal() - CameraPolicyDisabled");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraPolicyDisabled));
                            startResult = CameraPreviewStartResult.CameraPolicyDisabled;
                            return startResult;
                        }
                        case CameraInNoMem: {
                            LOG.E(TAG, "startPreviewInternal() - CameraInNoMem");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraInNoMem));
                            startResult = CameraPreviewStartResult.CameraInNoMem;
                            return startResult;
                        }
                        case CameraResourceOccupy: {
                            LOG.E(TAG, "startPreviewInternal() - CameraResourceOccupy");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraResourceOccupy));
                            startResult = CameraPreviewStartResult.CameraResourceOccupy;
                            return startResult;
                        }
                        case LowPowerDualModeCalling: {
                            LOG.E(TAG, "startPreviewInternal() - LowPowerDualModeCalling");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.LowPowerDualModeCalling));
                            startResult = CameraPreviewStartResult.LowPowerDualModeCalling;
                            return startResult;
                        }
                        case LowPowerRestrict3D: {
                            LOG.E(TAG, "startPreviewInternal() - LowPowerRestrict3D");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.LowPowerRestrict3D));
                            startResult = CameraPreviewStartResult.LowPowerRestrict3D;
                            return startResult;
                        }
                        case NoToken: {
                            LOG.E(TAG, "startPreviewInternal() - Cannot get camera token");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.NoCameraToken));
                            startResult = CameraPreviewStartResult.NoCameraToken;
                            return startResult;
                        }
                        default:{
                            LOG.E(TAG, "startPreviewInternal() - Cannot open camera");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraOpenFailed));
                            startResult = CameraPreviewStartResult.CameraOpenFailed;
                            return startResult;
                        }
                    }
                }
            }
            if (mViewfinder == null) {
                mViewfinder = this.mCameraActivity.getComponentManager().getComponent(IViewfinder.class);
                if (mViewfinder == null) {
                    LOG.E(TAG, "startPreviewInternal() - No IViewfinder interface");
                    this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                    startResult = CameraPreviewStartResult.InvalidState;
                    return startResult;
                }
            }
            // Uses the parameters openCamera already applied once, then clears the flag so later
            // starts set them up again.
            if (!this.mIsParamsPrepared) {
                setupParamsBeforeStartingPreview(handle);
            } else {
                LOG.V(TAG, "startPreviewInternal() - No need to setup parameters");
                this.mIsParamsPrepared = false;
            }
            synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                if (this.mCameraActivity.isPreviewResourceReady()) {
                    try {
                        // Display rotation is sensor orientation minus (360 - device orientation),
                        // plus 180 for front cameras, normalised to 0..359. Example: back sensor
                        // 90 with device 90 gives 90 - 270 = -180, then 180; front sensor 270 with
                        // device 0 gives -90 + 180 = 90.
                        int degrees = cameraType.orientation - (360 - UIRotation.SCREEN_ROTATION.deviceOrientation);
                        if (cameraType.isFrontCamera()) {
                            degrees += 180;
                        }
                        // Before this step degrees lies between -360 and 538, so one addition or
                        // one modulo brings it into 0..359.
                        if (degrees < 0) {
                            degrees += 360;
                        } else {
                            degrees %= 360;
                        }
                        mCamController.setDisplayOrientation(degrees);
                        ExternalOESTexture finalPreviewTexture = null;
                        // With 3D preview requested and an OpenGL viewfinder, polls up to 100 ms
                        // for the texture, yielding between polls. If it is still null the
                        // SurfaceHolder path is used; a texture that exists but is not yet
                        // available after 100 ms is still used.
                        if (this.mEnable3DPreviewHandles.size() > 0
                                && this.mViewfinder instanceof IOpenGLViewfinder) {
                            long startTime = System.nanoTime();
                            while (true) {
                                finalPreviewTexture = ((IOpenGLViewfinder) this.mViewfinder).getProperty(IOpenGLViewfinder.PROPERTY_PREVIEW_TEXTURE);
                                if ((finalPreviewTexture != null && finalPreviewTexture.isAvailable())
                                        || System.nanoTime() - startTime >= TimeUnit.MILLISECONDS.toNanos(100)) {
                                    break;
                                }
                                Thread.yield();
                            }
                            if (finalPreviewTexture == null) {
                                LOG.W(TAG, "startPreviewInternal() - Cannot get preview texture in 100 ms, use SurfaceHolder");
                            }
                        }
                        LOG.V(TAG, "startPreviewInternal() - Set preview display");
                        if (finalPreviewTexture != null) {
                            LOG.V(TAG, "startPreviewInternal() - Use SurfaceTexture");
                            mCamController.setPreviewTexture(finalPreviewTexture);
                            // Recorded so startPreviewDirectlyInternal checks the readiness of the
                            // same target.
                            this.previewOutputTarget.setValue(mPropertyOwnerKey, finalPreviewTexture);
                        } else if (this.mViewfinder instanceof ISurfaceHolderViewfinder) {
                            LOG.V(TAG, "startPreviewInternal() - Use SurfaceHolder");
                            SurfaceHolder holder = ((ISurfaceHolderViewfinder) this.mViewfinder).getProperty(ISurfaceHolderViewfinder.PROPERTY_PREVIEW_SURFACE_HOLDER);
                            mCamController.setPreviewDisplay(holder);
                            this.previewOutputTarget.setValue(mPropertyOwnerKey, holder);
                        } else {
                            LOG.E(TAG, "startPreviewInternal() - No preview target");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                            startResult = CameraPreviewStartResult.InvalidState;
                            return startResult;
                        }
                    } catch (Throwable e) {
                        // Any failure while binding the target becomes UnknownError.
                        LOG.E(TAG, "startPreviewInternal() - Cannot setup preview parameters", e);
                        this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.UnknownError));
                        startResult = CameraPreviewStartResult.UnknownError;
                        return startResult;
                    }
                } else {
                    LOG.E(TAG, "startPreviewInternal() - Preview resource is unavailable");
                    this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                    startResult = CameraPreviewStartResult.InvalidState;
                    return startResult;
                }
            }
            // Parameters to apply after the start are collected from handlers and committed in one
            // call; skipped when the start fails.
            startResult = startPreviewDirectlyInternal(handle);
            if (startResult == CameraPreviewStartResult.Successful) {
                this.preparingParamsAfterPreviewStartEvent.raise(this,new CameraParamsSetupEventArgs(handle,this.mCamController));
                this.mCamController.doSetCameraParameters();
            } else {
                LOG.E(TAG, "startPreviewInternal() - Cannot start preview, no need to set parameters");
            }
            LOG.V(TAG, "startPreviewInternal() - End");
        }
        return startResult;
    }

    /**
     * Starts preview with the current target and parameters, without opening the camera or setting
     * up parameters; from another thread it posts MSG_START_PREVIEW, and drops the request when
     * the handler does not exist yet.
     */
    public final Handle startPreviewDirectly() {
        SessionHandle handle = new SessionHandle("StartPreview");
        LOG.V(TAG, "startPreviewDirectly() - Create handle : ", handle);
        if (Thread.currentThread() == this) {
            startPreviewDirectlyInternal(handle);
        } else {
            LOG.V(TAG, "startPreviewDirectly() - Called from another thread");
            if (this.mCameraHandler != null) {
                Message.obtain(this.mCameraHandler, MSG_START_PREVIEW, handle).sendToTarget();
            } else {
                LOG.E(TAG, "startPreviewDirectly() - No camera handler");
            }
        }
        return handle;
    }

    /**
     * Performs the driver start. It refuses without a camera or while mCanStartPreview is false,
     * raises previewStartingEvent, waits for the target, starts the driver under the preview lock,
     * then on the first call creates Normal components, and finally publishes state and installs
     * frame callbacks and the shutter sound.
     */
    private CameraPreviewStartResult startPreviewDirectlyInternal(final Handle handle) {
        boolean timeout = false;
        LOG.V(TAG, "startPreviewDirectlyInternal() - start");
        CameraPreviewStartResult previewStartResult;
        LOG.V(TAG, "startPreviewDirectlyInternal() - Handle : ", handle);
        if (mCamController == null) {
            LOG.E(TAG, "startPreviewDirectlyInternal() - No camera");
            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
            previewStartResult = CameraPreviewStartResult.InvalidState;
        } else if (this.mCanStartPreview) {
            if (this.isPreviewStarted.getValue()) {
                LOG.V(TAG, "startPreviewDirectlyInternal() - Already previewing");
                this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                if (mPreviewCallbackTimerHandle == null) {
                    this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                }
                previewStartResult = CameraPreviewStartResult.Successful;
            } else {
                StorageState storageState = this.storageState.getValue();
                if (storageState == StorageState.Full) {
                    this.storageState.setValue(mPropertyOwnerKey, StorageState.OK);
                }
                // A handler of previewStartingEvent may have started preview itself, so the flag
                // is checked again.
                this.previewStartingEvent.raise(this, new CameraPreviewEventArgs(handle, null));
                if (this.isPreviewStarted.getValue()) {
                    LOG.V(TAG, "startPreviewDirectlyInternal() - Already previewing in previewStarting event");
                    this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                    if (mPreviewCallbackTimerHandle == null) {
                        this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                    }
                    previewStartResult = CameraPreviewStartResult.Successful;
                } else {
                    // Stays UnknownError if the block below throws before assigning a result.
                    previewStartResult = CameraPreviewStartResult.UnknownError;
                    try {
                        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                            boolean canAddCallbackTimeoutMsg;
                            boolean previewTargetAvailable = true;
                            Object previewOutputTarget = this.previewOutputTarget.getValue();
                            // A texture is checked once; a SurfaceHolder is polled every 10 ms for
                            // up to 5 seconds until its Surface is valid, else the result is
                            // InvalidState.
                            if (previewOutputTarget instanceof ExternalOESTexture) {
                                previewTargetAvailable = ((ExternalOESTexture) previewOutputTarget).isAvailable();
                            } else if (previewOutputTarget instanceof SurfaceHolder) {
                                SurfaceHolder holder = (SurfaceHolder) previewOutputTarget;
                                long startTime = SystemClock.elapsedRealtime();
                                previewTargetAvailable = holder.getSurface().isValid();
                                // An interrupted sleep is ignored; the 5-second limit still ends
                                // the loop.
                                while (!previewTargetAvailable) {
                                    if (SystemClock.elapsedRealtime() - startTime < TimeUnit.SECONDS.toMillis(5)) {
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                        }
                                        previewTargetAvailable = holder.getSurface().isValid();
                                    } else {
                                        LOG.E(TAG, "startPreviewDirectlyInternal() - SurfaceHolder is not ready in 5 secs");
                                        previewStartResult = CameraPreviewStartResult.InvalidState;
                                        break;
                                    }
                                }
                            }
                            if (this.mCameraActivity.isPreviewResourceReady() && previewTargetAvailable) {
                                Trace.beginSection("CameraThread.StartPreview");
                                this.mStartPreviewStartProfTimer = Profiler.startTimer("CameraThread.StartPreview.Start");
                                if (this.mIsFirstTimeToStartPreview) {
                                    Profiler.checkInterval(this.mCameraActivity.getOnCreateProfTimer(), this.mStartPreviewStartProfTimer);
                                }
                                // Measures open-to-preview and surface-to-preview once per opened
                                // camera.
                                if (this.mIsFirstPreviewStartAfterOpeningCamera) {
                                    this.mIsFirstPreviewStartAfterOpeningCamera = false;
                                    Profiler.checkInterval(this.mOpenCameraEndProfTimer, this.mStartPreviewStartProfTimer);
                                    Profiler.checkInterval(this.mCameraActivity.getOnPreviewSurfaceCreatedProfTimer(), this.mStartPreviewStartProfTimer);
                                }
                                // The 5-second first-frame timer is started only when all four
                                // conditions hold; then the first-frame event waits for the
                                // callback handled in onEventReceived, otherwise it is raised
                                // right after the start.
                                if (this.mTimeoutController != null
                                        && !mCamController.isDriverPreviewStarted()
                                        && DisplayDevice.isHtcDevice()
                                        && !DisplayDevice.isMTKPlatform()) {
                                    canAddCallbackTimeoutMsg = false;
                                } else {
                                    canAddCallbackTimeoutMsg = true;
                                }
                                if (!canAddCallbackTimeoutMsg) {
                                    this.mPreviewCallbackTimerHandle = this.mTimeoutController.startTimer("startPreview driver callback", TimeUnit.SECONDS.toMillis(5), this.mStartPreviewCallbackTimeoutCallback, this, handle);
                                }
                                LOG.V(TAG, "startPreviewDirectlyInternal() - mCameraDevice.startPreview() - start");
                                this.mCamController.startPreview();
                                LOG.V(TAG, "startPreviewDirectlyInternal() - mCameraDevice.startPreview() - end");
                                this.mStartPreviewEndProfTimer = Profiler.startTimer("CameraThread.StartPreview.End");
                                Trace.endSection();
                                Profiler.checkInterval(this.mStartPreviewStartProfTimer, this.mStartPreviewEndProfTimer);
                                // Set only after the driver call returns, so a throwing start
                                // leaves it false and reaches the failure event.
                                this.isPreviewStarted.setValue(mPropertyOwnerKey, true);
                                previewStartResult = CameraPreviewStartResult.Successful;
                                // timeout is true only when no timer was started, which makes the
                                // first-frame event fire immediately below.
                                timeout = canAddCallbackTimeoutMsg;
                            } else {
                                LOG.E(TAG, "startPreviewDirectlyInternal() - Preview resource is unavailable");
                                previewStartResult = CameraPreviewStartResult.InvalidState;
                                timeout = false;
                            }
                        }
                    } catch (Throwable e2) {
                        LOG.E(TAG, "startPreviewDirectlyInternal() - Start preview failed", e2);
                        previewStartResult = CameraPreviewStartResult.UnknownError;
                        // The timer may already run when the driver start throws; stopping it
                        // keeps it from firing for a failed start.
                        if (this.mPreviewCallbackTimerHandle != null) {
                            this.mTimeoutController.stopTimer(this.mPreviewCallbackTimerHandle);
                        }
                        this.mPreviewCallbackTimerHandle = null;
                    }
                    // Runs after the first attempt whether it succeeded or not: Normal components
                    // are created with auto initialization off, then optional components are
                    // linked, which is when mAutoFocusController, mMediaFileWriter and the others
                    // become available.
                    if (this.mIsFirstTimeToStartPreview) {
                        this.mIsFirstTimeToStartPreview = false;
                        this.mComponentManager.enableAutoInitialization(false);
                        this.mComponentFactory.createComponents(ComponentCategory.Normal);
                        this.mComponentManager.enableAutoInitialization(true);
                        linkToOptionalServiceComponents();
                    }
                    if (this.isPreviewStarted.getValue()) {
                        this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                        if (timeout) {
                            this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                        }
                        // A running preview makes still capture ready, and recording ready in
                        // video mode only.
                        this.takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
                        if (this.mode.isValueEquals(CameraMode.Video)) {
                            this.recordingState.setValue(mPropertyOwnerKey, RecordingState.Ready);
                        }
                    } else {
                        this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, previewStartResult));
                    }
                    // The preview callback is set up only if no close-camera message is queued.
                    // It is also skipped while mPreviewCallbackDisableCounter is above zero, but
                    // mCanSetPreviewCallback still records that it may be set up later.
                    if (this.isPreviewStarted.getValue() && !this.mCameraHandler.hasMessages(MSG_CLOSE_CAMERA)) {
                        this.mCanSetPreviewCallback = true;
                        if (this.mPreviewCallbackDisableCounter <= 0) {
                            setupPreviewCallback();
                        }
                    }
                    // The shutter sound is loaded into memory once and reused afterwards.
                    if (this.mShutterSoundHandle == null
                            && this.mAudioManager != null) {
                        this.mShutterSoundHandle = this.mAudioManager.loadSoundToMemory(DEFAULT_SHUTTER_SOUND);
                    }
                    // Analytics markers logged after each attempt, chosen by mode.
                    if (this.mode.getValue() == CameraMode.Photo) {
                        LOG.I("[ANALYTIC_com.htc.camera]", "[camera_preview]complete");
                    } else {
                        LOG.I("[ANALYTIC_com.htc.camera]", "[camcorder_preview]complete");
                    }
                    LOG.V(TAG, "startPreviewDirectlyInternal() - end");
                }
            }
        } else {
            LOG.E(TAG, "startPreviewDirectlyInternal() - Cannot start preview, CanStartPreview = False");
            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
            previewStartResult = CameraPreviewStartResult.InvalidState;
        }
        return previewStartResult;
    }

    /**
     * Starts the driver preview without restarting it first.
     */
    public final CameraPreviewStartResult startPreviewSilently() {
        return this.startPreviewSilently(false);
    }

    /**
     * Stops the preview. A non-null lock makes a call from another thread wait until the
     * camera thread has stopped the preview.
     */
    final void stopPreview(final Object lock) {
        // On this thread with a lock, the stop runs inside synchronized(lock) and ends with
        // notifyAll. From another thread with a lock, the caller holds the lock while posting, and
        // wait() releases it so the camera thread can take it; an interrupt ends the wait early
        // and is only logged.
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
                invokeAsync(new CameraThread$15(this));
                LOG.V("CameraThread", "stopPreview() - end async");
            } else {
                synchronized (lock) {
                    LOG.V("CameraThread", "stopPreview() - start sync (cross-thread)");
                    invokeAsync(new CameraThread$16(CameraThread.this, lock));
                    try {
                        // Waits with no timeout, so the caller resumes only after a notify on this
                        // lock or an interrupt.
                        lock.wait();
                    } catch (InterruptedException e) {
                        LOG.E("CameraThread", "stopPreview() - Interrupted", e);
                    }
                    LOG.V("CameraThread", "stopPreview() - end sync (cross-thread)");
                }
            }
        } else {
            LOG.E("CameraThread", "Cannot stop preview because there is no handler for camera thread");
        }
    }

    /**
     * Must run on this thread. Starts the driver preview without events, state changes or frame
     * callbacks, stopping it first when restartPreview is true; takePictureInternal uses it and
     * sets isPreviewStarted itself on success.
     */
    public final CameraPreviewStartResult startPreviewSilently(boolean restartPreview) {
        Throwable e;
        threadAccessCheck();
        if (this.mCamController == null) {
            LOG.E("CameraThread", "startPreviewSilently() - Camera is not open");
            return CameraPreviewStartResult.InvalidState;
        }
        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
            if (this.mCameraActivity.isPreviewResourceReady()) {
                CameraPreviewStartResult result;
                try {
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
     * Removes queued start requests of both kinds: 10001 for a full start and MSG_START_PREVIEW
     * for a direct start.
     */
    public final void cancelStartingPreview() {
        MessageUtil.removeMessage(this.mCameraHandler, 10001);
        MessageUtil.removeMessage(this.mCameraHandler, MSG_START_PREVIEW);
    }

    /**
     * Stops and restarts preview, possibly on another camera, since startPreviewInternal closes
     * the current camera when targetCameraType differs.
     */
    public final Handle restartPreview(final CameraType targetCameraType) {
        final SessionHandle handle = new SessionHandle("RestartPreview");
        LOG.V("CameraThread", "restartPreview() - Create handle : ", handle);
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "restartPreview() - Called from another thread");
            invokeAsync(new CameraThread$14(this, handle, targetCameraType));
        } else {
            stopPreview();
            startPreviewInternal(handle, targetCameraType);
        }
        return handle;
    }

    /**
     * Must run on this thread. Fills unset task fields from the recording just made (file path,
     * VIDEO_DCF_INFO, elapsed recording time, file format, current storage) and hands the task to
     * the media writer; without a writer nothing is saved.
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
            // A duration of 0 or less is replaced by the stopwatch time.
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
     * true creates a fresh lock so a cross-thread caller waits for the stop; false returns at
     * once.
     */
    public final void stopPreview(boolean stopSync) {
        stopPreview(stopSync ? new Object() : null);
    }

    /**
     * Does nothing unless preview is running. Frame callbacks are cleared and both capture states
     * set to Preparing before previewStoppingEvent; then the first-frame timer is cancelled, the
     * driver stops, previewStoppedEvent is raised, and the running flag and output target are
     * cleared.
     */
    final void stopPreviewInternal() {
        if (this.isPreviewStarted.getValue().booleanValue()) {
            this.mCanSetPreviewCallback = false;
            clearPreviewCallback();
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
            this.previewStoppingEvent.raise(this, EventArgs.empty);
            if (this.mPreviewCallbackTimerHandle != null) {
                this.mTimeoutController.stopTimer(this.mPreviewCallbackTimerHandle);
                this.mPreviewCallbackTimerHandle = null;
            }
            LOG.V("CameraThread", "before stopPreview");
            this.mCamController.stopPreview();
            LOG.V("CameraThread", "after stopPreview");
            this.previewStoppedEvent.raise(this, EventArgs.empty);
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.previewOutputTarget.setValue(this.mPropertyOwnerKey, null);
        }
    }

    /**
     * Stops the recording named by relatedHandle; null is ignored. From another thread the stop is
     * posted, and with synchronize the caller waits on the local semaphore handed to the posted
     * action and then on m_SemaphoreRecording, which endCaptureVideo frees. On this thread it
     * stops directly and never waits.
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
                invokeAsync(new CameraThread$17(this, semaphore, relatedHandle, playShutter));
            } else {
                LOG.E("CameraThread", "stopVideoRecording() - No camera thread handler");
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
                // Acquire then release only waits until the recording permit is free and leaves it
                // free.
                this.m_SemaphoreRecording.acquire();
                this.m_SemaphoreRecording.release();
            } catch (InterruptedException ie) {
                LOG.E("CameraThread", "stopVideoRecording() - Wait for recording stop - interrupted", ie);
            }
            LOG.W("CameraThread", "stopVideoRecording() - Wait for recording stop - end");
        }
    }

    /**
     * Stops the recording for the matching handle. A stop while still Starting cancels the queued
     * start; recordings shorter than 1200 ms are postponed. Then effects, snapshot, timer and
     * recorder are stopped, the camera is reconnected, and the file is deleted or saved. With
     * delayed true the short-recording wait sleeps instead of reposting.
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
            if (!this.mIsVideoRecordingStarted) {
                if (!this.recordingState.isValueEquals(RecordingState.Starting)) {
                    LOG.E("CameraThread",
                            "stopVideoRecordingInternal() - Invalid state : "
                            + String.valueOf(this.recordingState.getValue()));
                    return;
                }
                LOG.W("CameraThread", "stopVideoRecordingInternal() - stop video recording before recording started");
                // Message 10045 is the delayed second pass of startVideoRecordingInternal;
                // removing it keeps the recorder from starting after this stop.
                this.mCameraHandler.removeMessages(10045);
                this.captureCanceledEvent.raise(this, new CaptureEventArgs(captureHandle));
            }
            LOG.V("CameraThread", "stopVideoRecordingInternal() - Handle : '", captureHandle.name, "'");
            if (this.mIsVideoRecordingStarted) {
                // Recordings must last at least 1200 ms; otherwise the stop is postponed.
                long elapsedTime = SystemClock.elapsedRealtime() - this.mRecordingStartTime;
                if (elapsedTime < 1200L) {
                    long remainingTime = 1200L - elapsedTime;
                    LOG.W("CameraThread",
                            "stopVideoRecordingInternal() - Recording duration is too short, stop recording "
                            + remainingTime + " ms later");
                    // Example: a stop 500 ms after start leaves 700 ms, so message 10046 is posted
                    // 700 ms later with delayed false; by then the elapsed time is at least 1200
                    // ms and the stop proceeds. If delayed is true or posting fails, the thread
                    // sleeps the remaining time instead.
                    Message message = Message.obtain(this.mCameraHandler, 10046,
                            new Object[]{captureHandle, Boolean.valueOf(playShutter), Boolean.valueOf(delayed)});
                    if (!delayed && this.mCameraHandler != null
                            && this.mCameraHandler.sendMessageDelayed(message, remainingTime)) {
                        return;
                    }
                    message.recycle();
                    try {
                        Thread.sleep(remainingTime);
                    } catch (InterruptedException e) {
                        LOG.W("CameraThread", "stopVideoRecordingInternal() - Error occurs while trying to sleep");
                    }
                }
            }
            // Clearing the handle first makes any later stop for the same handle fail the handle
            // check.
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
            // A video snapshot still in progress is cancelled before the recorder stops.
            if (this.mCurrentPhotoCaptureHandle != null) {
                LOG.W("CameraThread", "stopVideoRecordingInternal() - Cancel taking picture");
                cancelTakingPicture();
            }
            if (this.mRecordingTimer.isStarted()) {
                this.mRecordingTimer.stop();
            }
            long elapsedMilliSeconds = this.mRecordingTimer.getElapsedMilliSeconds();
            LOG.V("CameraThread", "stopVideoRecordingInternal() - CaptureDuration:" + elapsedMilliSeconds);
            // Slow-motion duration is the elapsed time multiplied by slowMotionSpeed; for example
            // 10,000 ms at 4.0 gives 40,000 ms.
            IVideoSceneController sceneController = this.mComponentManager.getComponent(IVideoSceneController.class);
            if (sceneController != null && sceneController.isSlowMotionEnable.getValue().booleanValue()) {
                elapsedMilliSeconds = (long) (sceneController.slowMotionSpeed.getValue().floatValue() * elapsedMilliSeconds);
            }
            boolean isHandledByComponent;
            boolean isStopped;
            if (this.mRecorder != null) {
                isHandledByComponent = false;
                try {
                    // The component that started the recording may also stop it; otherwise
                    // MediaRecorder.stop runs and a service-mode descriptor is closed.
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
                    // Any failure of stop marks the recording as not cleanly stopped; whether its
                    // file is kept then depends on its length.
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
            // The recorder had the camera unlocked, so reconnect takes it back and the driver
            // preview is stopped; endCaptureVideo therefore reports preview as not running.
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
            // The stop sound plays 150 ms later through message 10044, after the recorder has been
            // released.
            if (playShutter && isShutterSoundNeeded() && this.mAudioManager != null) {
                Message message = Message.obtain(this.mCameraHandler, 10044, null);
                LOG.V("CameraThread", "stopVideoRecordingInternal() - delayTime: ", Long.valueOf(150L));
                this.mCameraHandler.sendMessageDelayed(message, 150L);
            }
            if (this.mIsVideoRecordingStarted) {
                // A failed stop of a short recording discards the file.
                if (!isStopped && elapsedMilliSeconds <= 5000L) {
                    // Example: a failed stop at 3,000 ms deletes the file in the background and
                    // reports DurationTooShort, while a failed stop at 8,000 ms keeps and saves
                    // the file.
                    TaskQueueComponent backgroundWorker = this.mComponentManager.getComponent(TaskQueueComponent.class);
                    if (backgroundWorker != null) {
                        final String failedFilePath = this.mRecordingVideoFilePath == null ? null
                                : this.mRecordingVideoFilePath.getFullPath();
                        if (backgroundWorker.enqueueTask(new CameraThread$18(this, failedFilePath)) == null) {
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
                        // The thumbnail is made from the finished file, raised, and recycled right
                        // after the event, so a handler has to copy the bitmap to keep it.
                        bitmap = ThumbnailUtility.createThumbnailImage2(this.mRecordingVideoFilePath.getFullPath(),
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
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    // Component-handled recordings save and end themselves; only the default path
                    // saves here and calls endCaptureVideo.
                    if (!isHandledByComponent) {
                        SaveVideoTask task = new SaveVideoTask(this);
                        task.captureHandle = captureHandle;
                        task.duration = elapsedMilliSeconds;
                        task.isSlowMotion = sceneController != null
                                ? sceneController.isSlowMotionEnable.getValue().booleanValue() : false;
                        // When recording into the caller's requested file with a content URI, that
                        // URI is handed to the task as existentContentUri.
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

    /**
     * Loads the stop sound once, choosing the resource by the same feature checks as the start
     * sound, and plays it; runs from message 10044.
     */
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

    /**
     * Finishes a recording on the state side: recording state Ready in video mode or Preparing
     * otherwise, captureStoppedEvent, isRecording false, release of the recording permit,
     * vibration back on, preview marked running only if the recorder never started, and then any
     * deferred exit or close.
     */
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
        if (this.mode.isValueEquals(CameraMode.Video)) {
            recordingState = RecordingState.Ready;
        } else {
            recordingState = RecordingState.Preparing;
        }
        property.setValue(obj, recordingState);
        this.captureStoppedEvent.raise(this, new CaptureEventArgs(handle));
        this.isRecording.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        if (this.mIsVideoRecordingStarted) {
            LOG.V("CameraThread", "endCaptureVideo() - Unlock semaphore");
            this.m_SemaphoreRecording.release();
        }
        enableVibration();
        // A started recording left the preview stopped after reconnect, while a recording
        // cancelled before start kept it running.
        this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(!this.mIsVideoRecordingStarted));
        this.mIsVideoRecordingStarted = false;
        // Pending flags are read and cleared under the lock, but exit or closeCamera runs after
        // the lock is released.
        synchronized (this) {
            // Deferred work runs only when no picture is in progress (Preparing or Ready), and a
            // pending exit wins over a pending close.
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
     * Creates the capture handle and starts recording, directly on this thread or through a posted
     * action; returns null only when the handler does not exist yet. Outcomes arrive as
     * captureStartedEvent or captureFailedEvent.
     */
    public final CaptureHandle startVideoRecording() {
        LOG.W("CameraThread", "startVideoRecording()");
        CaptureHandle name = new CaptureHandle(CameraMode.Video, this.cameraType.getValue());
        LOG.V("CameraThread", "startVideoRecording() - Create handle : '", name.name, "'");
        if (Thread.currentThread() != this) {
            if (this.mCameraHandler != null) {
                final CaptureHandle recordingHandle = name;
                invokeAsync(new CameraThread$19(this, recordingHandle));
            } else {
                LOG.E("CameraThread", "startVideoRecording() - No camera handler");
                name = null;
            }
        } else {
            startVideoRecordingInternal(name, false);
        }
        return name;
    }

    // ///////////////////////////////////
    // Recording
    // ///////////////////////////////////

    final void startVideoRecordingInternal(CaptureHandle captureHandle, boolean isFromMMS) {
        // Up to two passes. The first (isFromMMS false) needs Ready, checks storage and internal
        // space, sets Starting, and when a start sound is wanted plays it and posts message 10045
        // to re-enter with isFromMMS true. The second pass, or a soundless first pass, claims
        // audio, configures, prepares and starts the recorder, then sets Started and takes the
        // permit.
        LOG.V("CameraThread", "startVideoRecordingInternal() - Start");
        LOG.V("CameraThread", "startVideoRecordingInternal() - Handle : '", captureHandle.name, "'");

        // Example: a direct call while Starting fails here, while the posted second pass is
        // accepted only in Starting.
        if ((!isFromMMS && !recordingState.isValueEquals(RecordingState.Ready)) || (isFromMMS && !recordingState.isValueEquals(RecordingState.Starting))) {
            LOG.E("CameraThread", "startVideoRecordingInternal() - Invalid state : " + recordingState.getValue());
            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }

        if (!isFromMMS) {
            if (!this.checkCanTakeRecorder()) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Storage error");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.StorageError);
                return;
            }

            this.checkInternalDataSpace();
            if (!this.hasEnoughInternalDataSpace.getValue()) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Low internal data space");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.LowInternalDataSpace);
                return;
            }
        }

        this.mCurrentVideoCaptureHandle = captureHandle;

        // captureStartingEvent is raised only when the state actually changed.
        if (recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Starting)) {
            this.captureStartingEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
        
        boolean pauseHandled = false;
        MediaRecorderParameters recordParam = null;

        if (!isFromMMS && this.isShutterSoundNeeded() && this.mAudioManager != null) {
            // Play the start sound before the media recorder is created.
            if (this.mRecordingStartSoundHandle == null) {
                if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                    this.mRecordingStartSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.start_video);
                } else {
                    this.mRecordingStartSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.se_video_start);
                }
            }
            this.mAudioManager.playInMemorySound(this.mRecordingStartSoundHandle, 0, false);

            if (this.mCameraHandler != null) {
                // Removes a queued stop sound so it cannot play over the start.
                this.mCameraHandler.removeMessages(10044);
                Message msg = Message.obtain(this.mCameraHandler, 10045, new Object[] { captureHandle, Boolean.valueOf(true) });
                // 300 ms by default; with Bluetooth A2DP on, 1500 ms minus the camera's camcorder
                // start offset.
                long delayTime = 300L;
                if (this.mAudioManager.isBluetoothA2dpOn()) {
                    delayTime = (1500L - this.cameraType.getValue().getCamcorderStartOffset());
                }
                LOG.V("CameraThread", "startVideoRecordingInternal() - delayTime: ", Long.valueOf(delayTime));
                this.mCameraHandler.sendMessageDelayed(msg, delayTime);
            } else {
                LOG.E("CameraThread", "startVideoRecordingInternal() - No camera handler");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            }

        } else {
            // The sound branch above is skipped when mAudioManager is null, so a null audio
            // manager can reach this call; it is treated as no owning process.
            IAudioManager.ProcessType type = this.mAudioManager != null ? this.mAudioManager.checkOwnAudioResourceProcess() : IAudioManager.ProcessType.None;
            // Another process holding the audio resource is force-released; a failed release
            // aborts with a reason chosen by the process type, and a successful one notifies the
            // UI thread with message 10110.
            if (IAudioManager.ProcessType.None != type) {
                boolean success = this.mAudioManager.forceReleaseAudioResource();
                if (!success) {
                    // report a different reason for Kineto/SmartWifi and other high priority processes
                    if (IAudioManager.ProcessType.Kineto_SmartWifi == type) {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.WifiCalling);
                    } else if (IAudioManager.ProcessType.Other_HightPriority_Process == type) {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.NoAudioResource);
                    } else {
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                    }
                    recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                    return;
                }
                // the audio resource was released by force, notify the UI thread
                MessageUtil.sendMessageObject(this.mUIHandler, 10110, 0, 0, null);
            }
            // release here
            if (!isFromMMS && this.mRecorder != null) {
                // A recorder left from earlier is released on the first pass; on the second pass
                // an existing recorder is reused.
                LOG.E("CameraThread", "startVideoRecordingInternal() - mRecorder != null");
                this.releaseMediaRecorder();
            }

            if (this.mRecorder == null) {
                this.mRecorder = new MediaRecorder();
            }

            if (this.mCamController == null) {
                LOG.E("CameraThread", "startVideoRecordingInternal() - Camera is closed");
                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);

            } else {
                boolean hasException = false;
                try {
                    if (this.mAudioManager != null) {
                        this.mAudioManager.setParameters("CAMCORDER_MODE=ON");
                    }

                    this.disableVibration();

                    recordParam = new MediaRecorderParameters();
                    // The recorder takes the camera object; the camera itself is unlocked for it
                    // later, just before configuration is applied.
                    recordParam.setCamera(this.mCamController.getCamera());

                    synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                        if (!this.mCameraActivity.isPreviewResourceReady()) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Preview resource is unavailable");
                            hasException = true;
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                            return;
                        }
                    }

                    // 3D cameras record Mpeg4For3D, MP4-only devices record Mpeg4 except for MMS,
                    // and everything else records 3GPP.
                    if (this.cameraType.getValue().is3DCamera()) {
                        this.mRecordingVideoFileFormat = FileFormat.Mpeg4For3D;
                    } else if (DisplayDevice.supportOnlyMP4VideoFormat() && !this.isMMSRecording()) {
                        this.mRecordingVideoFileFormat = FileFormat.Mpeg4;
                    } else {
                        this.mRecordingVideoFileFormat = FileFormat.ThreeGPP;
                    }

                    this.mRecordingVideoFilePath = null;

                    // The requested path is used only if its directory can be created and its
                    // extension matches the chosen format; otherwise a DCF path is generated
                    // below.
                    if (this.mRequestedFilePath != null) {
                        if (FileUtility.createDirectories(this.mRequestedFilePath.directoryPath)) {
                            String extension = Path.getExtension(this.mRequestedFilePath.fileName).toLowerCase();
                            if (extension.equals(this.mRecordingVideoFileFormat.fileNameExtension)) {
                                LOG.V("CameraThread", "startVideoRecordingInternal() - Use requested file path");
                                this.mRecordingVideoFilePath = this.mRequestedFilePath;
                            } else {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Format mismatch, requested file name extension is '" + extension + "', but actual format is " + this.mRecordingVideoFileFormat);
                            }
                        } else {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Fail to create directory '" + this.mRequestedFilePath.directoryPath + "'");
                        }
                    }

                    FileCounter dirCounter = null;
                    FileCounter fileCounter = null;

                    // A service mode file descriptor needs no generated file path.
                    if (this.mServiceModeVideoFileDescriptor == null) {
                        if (this.mRecordingVideoFilePath == null) {
                            String dcimPath = DCFUtility.getDcimPath(this.getProperty(PROPERTY_STORAGE));
                            Reference<Integer> dirNumber = new Reference<Integer>();
                            Reference<Integer> fileNumber = new Reference<Integer>();
                            // Finds the next free directory and file numbers under the DCIM path
                            // of the current storage; the counters are kept so the file counter
                            // can be stored after a successful start.
                            if (DCFUtility.findNextDirAndFileCounters(this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS), dcimPath, VIDEO_DCF_INFO, this.mRecordingVideoFileFormat, dirNumber, fileNumber)) {
                                dirCounter = new FileCounter(dirNumber.target.intValue());
                                fileCounter = new FileCounter(fileNumber.target.intValue());

                                String videoDirectory = Path.combine(dcimPath, DCFUtility.getDirectoryName(VIDEO_DCF_INFO, dirCounter));
                                String videoFileName = DCFUtility.getFileName(VIDEO_DCF_INFO, fileCounter, this.mRecordingVideoFileFormat);
                                this.mRecordingVideoFilePath = new DCFPath(videoDirectory, videoFileName, dirCounter, fileCounter);
                            } else {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot find available video file location, please check the storage card");
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Camera app finished");
                                this.releaseMediaRecorder();
                                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                                return;
                            }
                        }
                    }

                    if (this.mServiceModeVideoFileDescriptor == null && this.mRecordingVideoFilePath != null) {
                        LOG.W("CameraThread", "startVideoRecordingInternal() - Save video: default directory name = " +
                                this.mRecordingVideoFilePath.directoryPath + ", default file name = " + this.mRecordingVideoFilePath.fileName);
                    }

                    List<MediaRecorderSetup> setupControlList = this.mComponentManager.getComponents(MediaRecorderSetup.class);

                    // Setup components are tried from last to first; the first that returns true
                    // configures the recorder itself and the default block below is skipped,
                    // recorded here in pauseHandled.
                    for (int index = setupControlList.size() - 1; index >= 0; index--) {
                        MediaRecorderSetup setup = setupControlList.get(index);

                        try {
                            if ((this.mRecordingVideoFilePath != null) &&
                                    setup.setupMediaRecorder(recordParam, this.mRecordingVideoFilePath)) {
                                LOG.V("CameraThread", "prepare mediaRecorder parameter, it is handled by '", ((Component)setup).getName(), "'");
                                pauseHandled = true;
                                break;
                            }
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "prepare mediaRecorder parameter fail", e);
                            hasException = true;
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                            return;
                        }

                    }

                    if (!pauseHandled) {
                        LOG.V("CameraThread", "startVideoRecordingInternal() - Use default prepare mediaRecorder process");
                        // prepare all recording parameters
                        int orientationHint = 0;
                        // Orientation hint: main cameras add device orientation to sensor
                        // orientation, others subtract it, 3D cameras use 0, then the value is
                        // normalised to 0..359. Example: front sensor 270 with device 90 gives
                        // 180; main sensor 90 with device 270 gives 360, then 0.
                        int deviceOri = this.captureRotation.getValue().deviceOrientation;
                        int sensorOri = this.cameraType.getValue().orientation;
                        // Correct sensor orientation for front camera.
                        if (this.cameraType.getValue().isMainCamera()) {
                            sensorOri += deviceOri;
                        } else {
                            sensorOri -= deviceOri;
                        }

                        if (this.cameraType.getValue().is3DCamera()) {
                            LOG.V("CameraThread", "startVideoRecordingInternal() - set rotation landscape while 3D video mode");
                            sensorOri = 0;
                        }

                        orientationHint = sensorOri % 360;
                        if (orientationHint < 0) {
                            orientationHint += 360;
                        }
                        LOG.W("CameraThread", "startVideoRecordingInternal() - set rotation, mCaptureRotation = " + orientationHint);
                        if (DisplayDevice.supportCamcorderRotate()) {
                            recordParam.setOrientationHint(orientationHint);
                        }
                        CameraSettings camSettings = this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                        boolean isStereoRecordOn = false;
                        boolean isRecordWithAudioOn = true;

                        // Stereo is on when the device supports it and the user cannot choose,
                        // settings are missing, or the stereo setting is enabled.
                        if (DisplayDevice.supportStereoRecord()) {
                            if (!FeatureConfig.canSelectStereoAudioRecording() || camSettings == null || camSettings.isStereoRecordingEnabled.getValue().booleanValue()) {
                                isStereoRecordOn = true;
                            }
                        }

                        if (FeatureConfig.canSelectRecordWithAudio() && camSettings != null) {
                            isRecordWithAudioOn = camSettings.getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO).booleanValue();
                        }

                        // With audio, the stereo or mono effect is set and enabled before the
                        // audio source; without audio no audio source is set and the file has
                        // video only.
                        if (isRecordWithAudioOn) {
                            if (DisplayDevice.supportStereoRecord()) {
                                if (isStereoRecordOn) {
                                    this.setSoundEffect(true, this.captureRotation.getValue()); // Enable stereo recording
                                    this.enableSoundEffect();
                                    LOG.V("CameraThread", "startVideoRecording() - Enable stereo recording");

                                } else {
                                    this.setSoundEffect(false, this.captureRotation.getValue()); // Disable stereo recording
                                    this.enableSoundEffect();
                                    LOG.V("CameraThread", "startVideoRecording() - Disable stereo recording");
                                }
                            } else {
                                this.setSoundEffect(false, this.captureRotation.getValue()); // Disable stereo recording
                                this.enableSoundEffect();
                                LOG.V("CameraThread", "startVideoRecording() - Disable stereo recording");
                            }

                            recordParam.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        }

                        recordParam.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        // Output format and pause support: MPEG_4 with pause on API 24 and above,
                        // the helper's pausable MP4 constant when it is not Integer.MIN_VALUE,
                        // otherwise MPEG_4 or 3GPP without pause.
                        if (DisplayDevice.supportOnlyMP4VideoFormat()) {
                            if (BUILD_SDK_INT >= 24) {
                                recordParam.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, true);
                            } else if (HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE != Integer.MIN_VALUE) {
                                recordParam.setOutputFormat(HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, true);
                            } else {
                                recordParam.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                            }
                        } else {
                            recordParam.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                        }

                        if (this.mRecordingVideoFilePath != null) {
                            recordParam.setOutputFile(this.mRecordingVideoFilePath.getFullPath());
                        }

                        // Bit rate, duration and size limits are each optional: a failure is
                        // logged and recording continues without that value.
                        try {
                            int bitRate = this.mResolutionManager.videoBitRate.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Video bit rate : " + bitRate);
                            recordParam.setVideoEncodingBitRate(bitRate);
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set video bit rate", e);
                        }

                        try {
                            Duration duration = this.mResolutionManager.maxVideoDuration.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Maximum video duration : " + duration);
                            // An infinite duration sets no maximum.
                            if (!duration.isInfinite()) {
                                recordParam.setMaxDuration((int)duration.getMilliseconds());
                            }
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set maximum video file size", e);
                        }

                        try {
                            long fileSize = this.mResolutionManager.maxVideoFileSize.getValue();
                            LOG.W("CameraThread", "startVideoRecordingInternal() - Maximum video file size : " + fileSize);
                            recordParam.setMaxFileSize(fileSize);
                        } catch (Throwable e) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Cannot set maximum video file size", e);
                        }

                        // 30 fps normally; MMS recordings use the configured MMS frame rate.
                        int videoFPS = 30;
                        if (this.isMMSRecording()) {
                            videoFPS = FeatureConfig.getMMSVideoFrameRate();
                        }
                        recordParam.setVideoFrameRate(videoFPS);
                        LOG.V("CameraThread", "startVideoRecordingInternal() - setVideoFrameRate:" + videoFPS);

                        Resolution videoRes = this.mResolutionManager.videoResolution.getValue();
                        if (videoRes == null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - No video resolution");
                            hasException = true;
                            this.mCameraActivity.restoreBackgrounddataSetting();
                            this.releaseMediaRecorder();
                            this.mCurrentVideoCaptureHandle = null;
                            recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                            this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                            return;
                        }

                        recordParam.setVideoSize(new Size(videoRes.getWidth(), videoRes.getHeight()));
                        LOG.V("CameraThread", "startVideoRecordingInternal() - setVideoSize: width = " + videoRes.getWidth() + ", height = " + videoRes.getHeight());

                        // record audio & video
                        int videoEncoder = this.getVideoEncoder(videoRes);
                        LOG.V("CameraThread", "startVideoRecordingInternal() - Video encoder : ", videoEncoder);
                        recordParam.setVideoEncoder(videoEncoder);

                        // Audio: 720p and 1080p get 192 kbps, QHD and WVGA 96 kbps, others 64
                        // kbps, each with 48 kHz or 44.1 kHz sampling; AMR_NB gets neither. AAC
                        // uses 2 channels with stereo on, else 1.
                        if (isRecordWithAudioOn) {
                            if (IsEqualOrAbove720p()) {
                                // 192 kbps audio bit rate for 720p and above
                                recordParam.setAudioEncodingBitRate(192000);
                                 if (DisplayDevice.needForce48KAudioSamplingRate()) {
                                    recordParam.setAudioSamplingRate(48000);
                                } else {
                                    recordParam.setAudioSamplingRate(44100);
                                }
                                 // Background data is turned off for these recordings; the stop
                                 // path and several failure paths call
                                 // restoreBackgrounddataSetting.
                                 this.mCameraActivity.setBackgroundDataSetting(false);
                            } else if (NeedToApplyAMR_NB()){
                               // No bit rate or sampling rate is set for AMR_NB.
                            } else {
                                if (videoRes.equals(Resolution.Video_QHD) || videoRes.equals(Resolution.Video_WVGA)) {
                                    recordParam.setAudioEncodingBitRate(96000);
                                } else {
                                    recordParam.setAudioEncodingBitRate(64000);
                                }
                                if (DisplayDevice.needForce48KAudioSamplingRate()) {
                                    recordParam.setAudioSamplingRate(48000);
                                } else {
                                    recordParam.setAudioSamplingRate(44100);
                                }
                            }
                            if (NeedToApplyAMR_NB()) {
                                 LOG.I("CameraThread", "AMR_NB");
                                 recordParam.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            } else {
                                 LOG.I("CameraThread", "AAC");
                                 if (isStereoRecordOn) {
                                     recordParam.setAudioChannels(2);
                                 } else {
                                     recordParam.setAudioChannels(1);
                                 }
                                  recordParam.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            }
                        }
                    }

                    try {
                        // Handlers may adjust recordParam before it is applied; an exception
                        // aborts with DriverFail.
                        this.preparingParamsBeforeRecording.raise(this, new MediaRecorderParamsSetupEventArgs(this.mCurrentVideoCaptureHandle, this.mRecorder, recordParam));
                    } catch (Exception e) {
                        LOG.E("CameraThread", "startVideoRecordingInternal() - recorder prepare failed for preparingParamsBeforeRecording : " + e);
                        hasException = true;
                        this.mCameraActivity.restoreBackgrounddataSetting();
                        this.releaseMediaRecorder();
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }
                    // When the recorder uses the camera, frame callbacks are cleared and the
                    // camera is unlocked so the recorder can take it.
                    if (recordParam.getCamera() != null) {
                        this.mCanSetPreviewCallback = false;
                        this.clearPreviewCallback();
                        this.mCamController.unlock();
                        LOG.V("CameraThread", "startVideoRecordingInternal() - start video recording: unlock camera");
                    }

                    // Parameters are applied only with a file path or a service descriptor; with a
                    // descriptor the output is then pointed at it.
                    if (this.mServiceModeVideoFileDescriptor == null) {
                        if (this.mRecordingVideoFilePath != null) {
                            // prepare all recording parameters
                            recordParam.doSetMediaRecorderParameters(this.mRecorder);
                        }
                    }

                    if (this.mServiceModeVideoFileDescriptor != null) {
                        // prepare all recording parameters
                        recordParam.doSetMediaRecorderParameters(this.mRecorder);
                        this.mRecorder.setOutputFile(this.mServiceModeVideoFileDescriptor.getFileDescriptor());
                    }

                    try {
                        // prepare media recorder
                        this.mRecorder.prepare();
                    } catch (Exception e) {
                        if (this.mRecordingVideoFilePath != null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - recorder prepare failed for " + this.mRecordingVideoFilePath.getFullPath());
                        }
                        this.resetServiceModeVideoFileDescriptor();
                        hasException = true;
                        this.mCameraActivity.restoreBackgrounddataSetting();
                        this.releaseMediaRecorder();
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }

                    // The stopwatch restarts only after prepare has succeeded.
                    this.mRecordingTimer.restart();
                    try {
                        List<VideoRecorderControl> videoCaptureHandlerList = this.mComponentManager.getComponents(VideoRecorderControl.class);
                        pauseHandled = false;
                        this.mRecorder.setOnInfoListener(this.mInfoListener);
                        this.mRecorder.setOnErrorListener(this.mErrorListener);

                        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                            if (!this.mCameraActivity.isPreviewResourceReady()) {
                                LOG.E("CameraThread", "startVideoRecordingInternal() - Preview resource is unavailable");
                                hasException = true;
                                this.releaseMediaRecorder();
                                this.mCurrentVideoCaptureHandle = null;
                                recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                                this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                                return;
                            }

                            Handle handler = null;

                            try {
                                // Recorder-control components are tried last to first; the first
                                // that starts recording stays in mVideoCaptureHandler and receives
                                // later pause, resume and stop. Before API 24, a handler that
                                // cannot pause turns pause support off.
                                for (int index = videoCaptureHandlerList.size() - 1; index >= 0; index--) {
                                    this.mVideoCaptureHandler = videoCaptureHandlerList.get(index);

                                    if (this.mVideoCaptureHandler.startVideoRecording(captureHandle, this.mRecorder)) {
                                        LOG.V("CameraThread", "startVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'");
                                        pauseHandled = true;
                                        this.mRecordingStartTime = SystemClock.elapsedRealtime();

                                        if (BUILD_SDK_INT < 24 && !this.mVideoCaptureHandler.canPause()) {
                                            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, false);
                                        }
                                        break;
                                    }
                                }

                                if (!pauseHandled) {
                                    LOG.V("CameraThread", "startVideoRecordingInternal() - Use default start recording process");

                                    // The 5-second timer guards only the default
                                    // MediaRecorder.start and is stopped in the finally block.
                                    if (this.mTimeoutController != null) {
                                        handler = this.mTimeoutController.startTimer("Start recording", 5000L, this.mMediaRecorderTimeoutCallback,
                                                this.mCameraActivity, this.mCameraActivity);
                                    }

                                    this.mVideoCaptureHandler = null;
                                    LOG.W("CameraThread", "startVideoRecordingInternal() - MediaRecorder.start() - Start");
                                    this.mRecorder.start();
                                    this.mRecordingStartTime = SystemClock.elapsedRealtime();
                                    LOG.W("CameraThread", "startVideoRecordingInternal() - MediaRecorder.start() - End");
                                    try {
                                         // Passes the camera id to the recorder as the CamD
                                         // parameter; a failure is only logged.
                                         LOG.V("CameraThread", "startVideoRecordingInternal() - setHtcParameter CamD:" + this.cameraType.getValue().id);
                                         HtcMediaRecorderUtils.setHtcParameterInt(this.mRecorder, "CamD", this.cameraType.getValue().id);
                                    } catch (Throwable e) {
                                         LOG.E("CameraThread", "startVideoRecordingInternal() - setHtcParameter CamD:" + e);
                                    }
                                }

                                if (this.mAudioManager != null) {
                                    this.mAudioManager.setNotificationStreamMute(true);
                                }

                            } finally {
                                if (this.mTimeoutController != null && !pauseHandled) {
                                    this.mTimeoutController.stopTimer(handler);
                                }
                            }
                        }

                        // Success: state Started, mIsVideoRecordingStarted true, then
                        // captureStartedEvent.
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
                        this.mIsVideoRecordingStarted = true;
                        LOG.I("[ANALYTIC_com.htc.camera]", "[record_video]complete");
                        this.captureStartedEvent.raise(this, new CaptureEventArgs(captureHandle));

                    } catch (Throwable e) {
                        // A failed start also reconnects the camera, since it was unlocked for the
                        // recorder.
                        if (this.mRecordingVideoFilePath != null) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - recorder start failed for " + this.mRecordingVideoFilePath.getFullPath(), e);
                        }
                        this.resetServiceModeVideoFileDescriptor();
                        this.mVideoCaptureHandler = null;

                        // Reconnect the camera when media recorder fails to record.
                        hasException = true;
                        this.releaseMediaRecorder();
                        try {
                            LOG.V("CameraThread", "startVideoRecordingInternal() - Reconnect camera device");
                            this.mCamController.reconnect();
                        } catch (IOException e1) {
                            LOG.E("CameraThread", "startVideoRecordingInternal() - Camera reconnect exception.", e1);
                        }
                        this.mCurrentVideoCaptureHandle = null;
                        recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                        this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                        return;
                    }

                    // The used file counter is stored only when a DCF path was generated.
                    if (dirCounter != null && fileCounter != null) {
                        CameraSettings camSettings = this.mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                        if (camSettings != null) {
                            camSettings.set("counter_video", fileCounter.mainCounter);
                        }
                    }

                    this.isRecording.setValue(this.mPropertyOwnerKey, true);
                    LOG.V("CameraThread", "startVideoRecordingInternal() - Lock semaphore");

                    // Takes the recording permit that endCaptureVideo releases and
                    // stopVideoRecording waits on.
                    try {
                        m_SemaphoreRecording.acquire();
                    } catch (InterruptedException e) {
                        LOG.E("CameraThread", "startVideoRecordingInternal() - Fail to lock semaphore", e);
                    }

                } catch (Exception e) {
                    LOG.E("CameraThread", "Fait to start recording", e);
                    hasException = true;
                    this.mCameraActivity.restoreBackgrounddataSetting();
                    this.releaseMediaRecorder();
                    try {
                        this.mCamController.reconnect();
                    } catch (IOException e1) {
                        LOG.E("CameraThread", "startVideoRecordingInternal() - Camera reconnect exception.", e1);
                    }
                    this.mCurrentVideoCaptureHandle = null;
                    recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
                    this.raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);

                } finally {
                    // When hasException is set, notifications are unmuted and vibration
                    // re-enabled.
                    if (hasException) {
                        if (this.mAudioManager != null) {
                            this.mAudioManager.setNotificationStreamMute(false);
                        }
                        this.enableVibration();
                    }
                }

                LOG.V("CameraThread", "startVideoRecordingInternal() - end");
            }
        }
    }

    /**
     * Pauses through the component that started the recording when it accepts, else through
     * MediaRecorder.pause on API 24 and above or the helper on older levels; cross-thread calls
     * are posted.
     */
    public final void pauseVideoRecording() {
        if (Thread.currentThread() != this) {
            invokeAsync(new CameraThread$20(this));
        } else {
            pauseVideoRecordingInternal();
        }
    }

    /**
     * On failure the state goes back to Started; on success the stopwatch is stopped and the state
     * becomes Paused.
     */
    final void pauseVideoRecordingInternal() {
        if (this.recordingState.equals(RecordingState.Started)) {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Pausing);
            try {
                boolean usedExtVCH = false;
                if (this.mVideoCaptureHandler != null) {
                    usedExtVCH = this.mVideoCaptureHandler.pauseVideoRecording(mCurrentVideoCaptureHandle, mRecorder);
                    if (usedExtVCH) {
                        LOG.V("CameraThread", "pauseVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'");
                    }
                }

                if (!usedExtVCH) {
                    LOG.V("CameraThread", "pauseVideoRecordingInternal() - Use default pause recording process");
                    if (BUILD_SDK_INT >= 24) {
                        this.mRecorder.pause();
                        LOG.V("CameraThread", "pauseVideoRecordingInternal() - mRecorder.pause()");
                    } else {
                        HtcMediaRecorderUtils.pauseEx(this.mRecorder);
                    }
                }

                this.mRecordingTimer.stop();
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
            } catch (Throwable e) {
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
                LOG.V("CameraThread", new Object[]{"pauseVideoRecordingInternal() - video recording paused fail:" + e.getMessage()});
            }

            LOG.V("CameraThread", "pauseVideoRecordingInternal()");
        } else {
            LOG.V("CameraThread", "pauseVideoRecordingInternal() - video recording is not in Started state");
        }

    }

    public final void resumeVideoRecording() {
        if (Thread.currentThread() != this) {
            this.invokeAsync(new CameraThread$21(this));
        } else {
            this.resumeVideoRecordingInternal();
        }
    }

    /**
     * Mirror of pause: Resuming, component or platform resume, stopwatch started, then Started; on
     * failure the state returns to Paused.
     */
    final void resumeVideoRecordingInternal() {
        if (this.recordingState.equals(RecordingState.Paused)) {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Resuming);

            try {
                boolean usedExtVCH = false;
                if (this.mVideoCaptureHandler != null) {
                    usedExtVCH = this.mVideoCaptureHandler.resumeVideoRecording(mCurrentVideoCaptureHandle, mRecorder);
                    if (usedExtVCH) {
                        LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - Video recording process is handled by '", ((Component) this.mVideoCaptureHandler).getName(), "'"});
                    }
                }

                if (!usedExtVCH) {
                    LOG.V("CameraThread", "resumeVideoRecordingInternal() - Use default resume recording process");
                    if (BUILD_SDK_INT >= 24) {
                        this.mRecorder.resume();
                        LOG.V("CameraThread", "resumeVideoRecordingInternal() - mRecorder.resume()");
                    } else {
                        HtcMediaRecorderUtils.resumeEx(this.mRecorder);
                    }
                }

                this.mRecordingTimer.start();
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
            } catch (Throwable e) {
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
                LOG.V("CameraThread", new Object[]{"resumeVideoRecordingInternal() - video recording resume failed:" + e.getMessage()});
            }

            LOG.V("CameraThread", "resumeVideoRecordingInternal()");
        } else {
            LOG.V("CameraThread", "resumeVideoRecordingInternal() - video recording is not in Paused state");
        }

    }

    // Chooses the MediaRecorder video encoder for the given resolution.
    private int getVideoEncoder(Resolution resolution) {
        // Returns a MediaRecorder.VideoEncoder value: 2 (H264) by default and for 720p; 102 for
        // 3840x2176 when the platform check passes and an HEVC encoder exists; 3 (MPEG_4_SP) when
        // the device lacks H264; QCIF sizes use 1 (H263) only when the MMS encoder setting is
        // "H263", else 2.
        int encoder = 2;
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
     * Can be called with no recorder; each teardown step catches its own RuntimeException so the
     * later steps still run, and camcorder mode and notification mute are reset in both cases.
     */
    private void releaseMediaRecorder() {
        LOG.V("CameraThread", "releaseMediaRecorder()");
        if (this.mRecorder != null) {
            try {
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

        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("CAMCORDER_MODE=OFF");
            this.mAudioManager.setNotificationStreamMute(false);
        }

    }

    /**
     * Drops the references to the activity and the UI handler.
     */
    public void release() {
        this.mCameraActivity = null;
        this.mUIHandler = null;
    }

    /**
     * Thread body: prepares the Looper and handler, starts monitoring, creates properties and
     * events, subscribes to its own events, creates launch and Realtime components, and links
     * required services. Only when the settings manager and required services exist does it notify
     * the UI, optionally open the camera, set up the storage slot and loop.
     */
    public void run() {
        try {
            LOG.V("CameraThread", "***** START *****");
            this.mStartProfTimer = Profiler.startTimer("CameraThread.Run");
            if (this.mCameraActivity != null) {
                Profiler.checkInterval(this.mCameraActivity.getOnCreateProfTimer(), this.mStartProfTimer);
            }

            Looper.prepare();
            this.mCameraHandler = new MainHandler(this);
            ThreadMonitor threadMonitor = mCameraActivity.getThreadMonitor();
            if (threadMonitor != null) {
                threadMonitor.startMonitorCurrentThread();
            }
            // Created here on this thread; before it exists the IBaseObject mutators throw and
            // getProperty returns defaults.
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
            this.previewOutputTarget = Property.create("CameraThread.PreviewOutputTarget", 1, this.mPropertyOwnerKey, null);
            this.previewSize = Property.create("CameraThread.PreviewSize", 1, this.mPropertyOwnerKey, null);
            this.recordingState = Property.createAsReadOnly("CameraThread.RecordingState", this.mPropertyOwnerKey, RecordingState.Preparing);
            this.storageState = Property.create("CameraThread.StorageState", 7, this.mPropertyOwnerKey, StorageState.OK);
            this.isContinuousAFSupported = Property.createAsReadOnlyBoolean("CameraThread.SupportCAF", this.mPropertyOwnerKey);
            this.takingPictureState = Property.createAsReadOnly("CameraThread.TakingPictureState", this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.zoomRange = Property.create("CameraThread.ZoomRange", 1, this.mPropertyOwnerKey, null);
            this.zoomValue = Property.createAsReadOnly("CameraThread.ZoomValue", this.mPropertyOwnerKey, 0);
            this.autoFocusCanceledEvent = Event.create(this, "CameraThread.AutoFocusCanceled");
            this.autoFocusFinishedEvent = Event.create(this, "CameraThread.AutoFocusFinished");
            this.autoFocusStartedEvent = Event.create(this, "CameraThread.AutoFocusStarted");
            this.autoFocusStartingEvent = Event.create(this, "CameraThread.AutoFocusStarting");
            this.cameraClosedEvent = Event.create(this, "CameraThread.CameraClosed");
            this.cameraClosingEvent = Event.create(this, "CameraThread.CameraClosing");
            this.cameraOpenEvent = Event.create(this, "CameraThread.CameraOpen");
            this.cameraOpenFailedEvent = Event.create(this, "CameraThread.CameraOpenFailed");
            this.cameraOpeningEvent = Event.create(this, "CameraThread.CameraOpening");
            this.captureCanceledEvent = Event.create(this, "CameraThread.CaptureCanceled");
            this.captureFailedEvent = Event.create(this, "CameraThread.CaptureFailed");
            this.captureStartedEvent = Event.create(this, "CameraThread.CaptureStarted");
            this.captureStartingEvent = Event.create(this, "CameraThread.CaptureStarting");
            this.captureStoppedEvent = Event.create(this, "CameraThread.CaptureStopped");
            this.deletingLatestMediaEvent = Event.create(this, "CameraThread.DeletingLatestMedia");
            this.exitingEvent = Event.create(this, "CameraThread.Exiting");
            this.HtcCallbackReceivedEvent = Event.create(this, "CameraThread.HtcCallbackReceived");
            this.HtcCallbackCaptureResultEvent = Event.create(this, "CameraThread.HtcCallbackReceived");
            this.mediaDeletedEvent = Event.create(this, "CameraThread.MediaDeleted");
            this.mediaRecorderInfoCallbackEvent = Event.create(this, "CameraThread.MediaRecorderInfoCallback");
            this.modeChangedEvent = Event.create(this, "CameraThread.ModeChanged");
            this.modeChangeFailedEvent = Event.create(this, "CameraThread.ModeChangeFailed");
            this.mtkSmileCallbackEvent = Event.create(this, "CameraThread.MtkSmileCallback");
            this.mtkMetadataCallbackEvent = Event.create(this, "CameraThread.MtkMetadataCallback");
            this.postviewImageRetrievedEvent = Event.create(this, "CameraThread.PostviewImageRetrieved");
            this.preparingParamsAfterPreviewStartEvent = Event.create(this, "CameraThread.PreparingParamsAfterPreviewStart");
            this.preparingParamsBeforePreviewStartEvent = Event.create(this, "CameraThread.PreparingParamsBeforePreviewStart");
            this.preparingParamsBeforeTakingPictureEvent = Event.create(this, "CameraThread.PreparingParamsBeforeTakingPicture");
            this.preparingParamsBeforeRecording = Event.create(this, "CameraThread.PreparingParamsBeforeRecording");
            this.previewFrameRetrievedEvent = new CameraThread$22(this, this, "CameraThread.PreviewFrameRetrieved");
            this.previewStartedEvent = Event.create(this, "CameraThread.PreviewStarted");
            this.previewStartFailedEvent = Event.create(this, "CameraThread.PreviewStartFailed");
            this.previewStartingEvent = Event.create(this, "CameraThread.PreviewStarting");
            this.previewStoppedEvent = Event.create(this, "CameraThread.PreviewStopped");
            this.previewStoppingEvent = Event.create(this, "CameraThread.PreviewStopping");
            this.recordingFailedEvent = Event.create(this, "CameraThread.RecordingFailed");
            this.requestCloseCameraEvent = Event.create(this, "CameraThread.RequestCloseCamera", EventMode.SingleHandler);
            this.requestDeleteLatestMediaEvent = Event.create(this, "CameraThread.RequestDeleteLatestMedia", EventMode.SingleHandler);
            this.requestOpenCameraEvent = Event.create(this, "CameraThread.RequestOpenCamera", EventMode.SingleHandler);
            this.savingImageEvent = Event.create(this, "CameraThread.SavingImage");
            this.shutterEvent = Event.create(this, "CameraThread.Shutter");
            this.takingPictureFailedEvent = Event.create(this, "CameraThread.TakingPictureFailed");
            this.videoThumbnailCreatedEvent = Event.create(this, "CameraThread.VideoThumbnailCreated");
            this.firstPreviewFrameReceivedEvent = Event.create(this, "CameraThread.FirstPreviewFrameReceivedEvent");
            this.isRecording.enableLogs(4);
            this.isVideoPauseSupported.enableLogs(4);
            this.takingPictureState.enableLogs(4);
            this.previewFrameRetrievedEvent.disableLogs(3);
            this.recordingState.enableLogs(4);
            // Subscribing to its own events lets onEventReceived store open failures and react to
            // HtcCallbackReceivedEvent.
            this.cameraOpenFailedEvent.addHandler(this);
            this.HtcCallbackReceivedEvent.addHandler(this);
            this.mtkSmileCallbackEvent.addHandler(this);
            this.mtkMetadataCallbackEvent.addHandler(this);
            this.mComponentFactory = new CameraThreadComponentFactory(this);
            this.mComponentManager = new CameraThreadComponentManager(this);
            // Creation order: the two launch categories with auto initialization, Realtime with it
            // off, and Normal later on the first preview start.
            this.mComponentFactory.createComponents(ComponentCategory.Launch_Before_Grant_Permission);
            this.mComponentFactory.createComponents(ComponentCategory.Launch);
            this.mComponentManager.enableAutoInitialization(true);
            this.mSettingsManager = this.mComponentManager.getComponent(ISettingsManager.class);
            if (this.mSettingsManager == null) {
                LOG.E("CameraThread", "[Fatal] No ISettingsManager interface");
            } else {
                // Realtime components are created without auto initialization
                this.mComponentManager.enableAutoInitialization(false);
                this.mComponentFactory.createComponents(ComponentCategory.Realtime);
                this.mComponentManager.enableAutoInitialization(true);
                if (!this.linkToRequiredServiceComponents()) {
                    LOG.E("CameraThread", "[Fatal] Some required interface is missing");
                } else {
                    this.mTimeoutController = this.mComponentManager.getComponent(TimerControllerBase.class);
                    if (this.mTimeoutController == null) {
                        LOG.W("CameraThread", "No IOperationTimeoutController interface");
                    }

                    // Tell the UI thread that the camera thread is running
                    if (this.mUIHandler != null) {
                        // Sent at the front of the UI queue, ahead of messages already waiting
                        // there.
                        boolean result = this.mUIHandler.sendMessageAtFrontOfQueue(Message.obtain(this.mUIHandler, 10102));
                        if (!result) {
                            LOG.E("CameraThread", "Cannot notify UI that camera thread is running, because message cannot be sent");
                        }
                    } else {
                        LOG.E("CameraThread", "Cannot notify UI that camera thread is running, because there is no UI handler");
                    }

                    // Opens synchronously before the loop when start() asked for it.
                    if (this.mInitialCameraType != null && this.mOpenCameraDirectlyWhenStart) {
                        LOG.W("CameraThread", "Open camera first");
                        this.openCamera(this.mInitialCameraType);
                    }
                    initializeStorageSlot();
                    LOG.V("CameraThread", "Start looper");
                    Looper.loop();
                }
            }
        } finally {
            LOG.V("CameraThread", "***** STOP *****");
            this.mIsRunning = false;
        }

    }

    /**
     * Stores the initial camera, mode and open flag before Thread.start, so run() reads them.
     */
    final void start(CameraType initialCameraType, CameraMode initialMode, boolean openCameraDirectlyWhenStart) {
        this.mInitialCameraType = initialCameraType;
        this.mInitialMode = initialMode;
        this.mOpenCameraDirectlyWhenStart = openCameraDirectlyWhenStart;
        start();
    }

    /**
     * Only when the activity locks the storage slot and has a requested URI: a content URI is
     * resolved to a path through its _data column, falling back to opening it read-write as a
     * descriptor when the query throws; a file URI uses its path. A found path becomes
     * mRequestedFilePath unless a descriptor is in use.
     */
    private void initializeStorageSlot() {
        if (this.mCameraActivity.isStorageSlotLocked()) {
            Uri requestedUri = this.mCameraActivity.getRequestedUri();
            if (requestedUri != null) {
                LOG.V("CameraThread", "initializeStorageSlot() - Requested URI : ", requestedUri);
                String str = null;
                String scheme = requestedUri.getScheme();
                if ("content".equals(scheme)) {
                    ContentProviderClient contentProviderClient = null;
                    Cursor cursor = null;
                    try {
                        contentProviderClient = this.mCameraActivity.getContentResolver().acquireUnstableContentProviderClient(requestedUri);
                        cursor = contentProviderClient.query(requestedUri, new String[]{"_data"}, null, null, null);
                        if (cursor.moveToNext()) {
                            str = cursor.getString(0);
                        } else {
                            LOG.E("CameraThread", "initializeStorageSlot() - No file path related to '" + requestedUri + "'");
                            return;
                        }
                    } catch (Throwable th) {
                        LOG.E("CameraThread", "initializeStorageSlot() - Fail to query file path for '" + requestedUri + "'", th);
                        // No file path available, write through a file descriptor instead
                        try {
                            resetServiceModeVideoFileDescriptor();
                            this.mServiceModeVideoFileDescriptor = this.mCameraActivity.getContentResolver().openFileDescriptor(requestedUri, "rw");
                        } catch (FileNotFoundException e) {
                            LOG.E("CameraThread", e.toString());
                            resetServiceModeVideoFileDescriptor();
                        }
                        if (this.mServiceModeVideoFileDescriptor == null) {
                            return;
                        }
                    } finally {
                        // Cursor and client are released here, including on the early returns
                        // above.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentProviderClient != null) {
                            contentProviderClient.release();
                        }
                    }
                } else if ("file".equals(scheme)) {
                    str = requestedUri.getPath();
                } else {
                    LOG.E("CameraThread", "initializeStorageSlot() - Unknown URI scheme : " + scheme);
                    return;
                }
                LOG.V("CameraThread", "initializeStorageSlot() - Requested file path : ", str);
                if (str == null && this.mServiceModeVideoFileDescriptor == null) {
                    LOG.E("CameraThread", "initializeStorageSlot() - No file path related to '" + requestedUri + "'");
                    return;
                }
                if (this.mServiceModeVideoFileDescriptor == null) {
                    this.mRequestedFilePath = new Path(str);
                }
            }
        }
    }

    public byte[] getJpegData() {
        return this.mJpegData;
    }

    public void setJpegData(byte[] data) {
        this.mJpegData = data;
    }

    public void resetJpegData() {
        this.mJpegData = null;
    }

    public final HTCCamera getCameraActivity() {
        return this.mCameraActivity;
    }

    public CameraController getCameraController() {
        return this.mCamController;
    }

    public final Uri getLastContentUri() {
        return this.mLastMediaInfo.contentUri;
    }

    /**
     * Scans all codecs (MediaCodecList(1) is ALL_CODECS) for one whose direction matches encoder
     * and whose MIME list matches type; String.matches treats type as a regular expression, which
     * for "video/hevc" is an exact match.
     */
    private boolean isCodecSupported(String type, boolean encoder) {
        MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
        boolean ifSupported = false;
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder() == encoder) {
                String[] supportedTypes = codecInfo.getSupportedTypes();
                int length = supportedTypes.length;
                for (int i = 0; i < length; i++) {
                    String supportedType = supportedTypes[i];
                    if (supportedType != null && supportedType.matches(type)) {
                        LOG.V("CameraThread", "[" + type + "] is supported");
                        ifSupported = true;
                        break;
                    }
                }
                if (ifSupported) {
                    break;
                }
            }
        }
        return ifSupported;
    }

    /**
     * Video mode only: true for the 720p and 1080p resolutions and their Online variants, false
     * for every other resolution and in photo mode.
     */
    public boolean IsEqualOrAbove720p() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        if (resolution.equals(Resolution.Video_720p) || resolution.equals(Resolution.Video_720p_Online) || resolution.equals(Resolution.Video_1080p) || resolution.equals(Resolution.Video_1080p_Online)) {
            return true;
        }
        return false;
    }

    /**
     * AMR_NB applies only in video mode, for an MMS start or QCIF video, and only when the feature
     * config asks for it.
     */
    private boolean NeedToApplyAMR_NB() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = this.mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        return ((this.mCameraActivity.getStartMode() == CameraStartMode.MmsVideo || resolution.equals(Resolution.Video_QCIF)) && FeatureConfig.isMMSneedAMRNB()) ? true : false;
    }

    /**
     * Video mode with an MMS start or QCIF resolution; drives the frame rate, file format and
     * preview fps range.
     */
    private boolean isMMSRecording() {
        if (this.mode.getValue() == CameraMode.Photo) {
            return false;
        }
        Resolution resolution = this.mResolutionManager.videoResolution.getValue();
        if (resolution == null) {
            return false;
        }
        return this.mCameraActivity.getStartMode() == CameraStartMode.MmsVideo || resolution.equals(Resolution.Video_QCIF);
    }

    /**
     * True while the writer's queue is below capacity; without a writer the capacity is
     * Long.MAX_VALUE and the size 0, so it passes.
     */
    private boolean checkMediaQueueState() {
        long mediaQueueCapacity;
        if (this.mMediaFileWriter != null) {
            mediaQueueCapacity = this.mMediaFileWriter.getMediaQueueCapacity();
        } else {
            mediaQueueCapacity = Long.MAX_VALUE;
        }
        long mediaQueueSize = getMediaQueueSize();
        LOG.W("CameraThread", String.format(Locale.US, "checkImageQueueState() - size = %d/%d (%.2f%%)", new Object[]{Long.valueOf(mediaQueueSize), Long.valueOf(mediaQueueCapacity), Double.valueOf((((double) mediaQueueSize) * 100.0d) / ((double) mediaQueueCapacity))}));
        return mediaQueueSize < mediaQueueCapacity;
    }

    /**
     * Any limit other than None stops an active recording with the stop sound, and IOBusyError
     * also shows a toast; limits arriving outside Started are only logged.
     */
    final void onRecordingLimitStateChanged(RecordingLimitState limitState) {
        LOG.W("CameraThread", "onRecordingLimitStateChanged(" + limitState + ")");
        if (limitState != RecordingLimitState.None) {
            if (this.recordingState.isValueEquals(RecordingState.Started)) {
                switch (limitState) {
                    case IOBusyError:
                        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            toastComponent.showToast(R.string.stop_recording_due_to_fragmentation, 5000);
                        }
                        break;
                }
                stopVideoRecordingInternal(this.mCurrentVideoCaptureHandle, true, false);
                return;
            }
            LOG.W("CameraThread", "onRecordingLimitStateChanged() - Current recording state is " + this.recordingState.getValue());
        }
    }

    /**
     * A bad state, or fewer than 1 remaining shot, runs checkStorageStateInternal, which may
     * switch slots; the picture proceeds only if the state ends up OK. The ContactsPhoto start
     * mode proceeds regardless, though the check and its side effects still run.
     */
    private boolean checkCanTakePicture() {
        boolean canTakePicture = true;
        long pendingFileSize = getPendingFileSize();
        StorageState storageState = this.storageState.getValue();
        if (storageState != StorageState.OK) {
            LOG.E("CameraThread", "storage error");
            checkStorageStateInternal(storageState, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                canTakePicture = false;
            }
        } else if (calculatePicturesRemaining(pendingFileSize) < 1) {
            checkStorageStateInternal(StorageState.Full, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                canTakePicture = false;
            }
        }
        if (this.mCameraActivity.getStartMode() != CameraStartMode.ContactsPhoto) {
            return canTakePicture;
        }
        return true;
    }

    /**
     * Video counterpart: needs OK storage and at least 1 second of remaining recording time after
     * a possible slot switch; a null remaining duration fails at once.
     */
    private boolean checkCanTakeRecorder() {
        long pendingFileSize = getPendingFileSize();
        StorageState storageState = this.storageState.getValue();
        if (storageState != StorageState.OK) {
            LOG.E("CameraThread", "storage error");
            checkStorageStateInternal(storageState, true, pendingFileSize);
            if (this.storageState.getValue() != StorageState.OK) {
                return false;
            }
        } else {
            Duration remainingRecordingDuration = this.mRecordingLimitController.getRemainingRecordingDuration(pendingFileSize, 0);
            if (remainingRecordingDuration == null) {
                LOG.E("CameraThread", "checkCanTakeRecorder() - remainingRecordingDuration is null");
                return false;
            } else if (remainingRecordingDuration.getSeconds() < 1) {
                checkStorageStateInternal(StorageState.Full, true, pendingFileSize);
                if (this.storageState.getValue() != StorageState.OK) {
                    return false;
                }
            }
        }
        return true;
    }

    public long calculatePicturesRemaining() {
        return calculatePicturesRemaining(getPendingFileSize());
    }

    /**
     * Free space minus a 1 MB reserve and pendedSize, then the first RemainingEstimator returning
     * 0 or more, else division by the encoded size at mJPEGQuality or 400000 bytes. Example:
     * 41,048,576 bytes free, nothing pending, leaves 40,000,000, which gives 100 shots.
     * Unavailable storage or an exception returns -1.
     */
    public long calculatePicturesRemaining(long pendedSize) {
        long picturesRemaining = -1L;
        LOG.V("CameraThread", "calculatePicturesRemaining() - start");
        try {
            IStorage storage = getProperty(PROPERTY_STORAGE);
            if (!StorageUtils.isAvailable(storage)) {
                return picturesRemaining;
            }
            // Keep 1 MB in reserve besides the files still pending
            long availableSpace = (storage.getProperty(IStorage.PROPERTY_FREE_SPACE).longValue() - 1048576) - pendedSize;
            picturesRemaining = -1L;
            for (RemainingEstimator estimator : this.mComponentManager.getComponents(RemainingEstimator.class)) {
                picturesRemaining = estimator.estimateRemainingPhotoCount(storage, availableSpace);
                if (picturesRemaining >= 0) {
                    break;
                }
            }
            if (picturesRemaining < 0) {
                Resolution photoResolution = this.mResolutionManager.photoResolution.getValue();
                long encodedPictureSize;
                if (photoResolution != null) {
                    encodedPictureSize = photoResolution.getEncodedPictureSize(this.mJPEGQuality);
                } else {
                    LOG.E("CameraThread", "calculatePicturesRemaining() - No photo resolution");
                    encodedPictureSize = -1L;
                }
                if (encodedPictureSize == -1L) {
                    LOG.E("CameraThread", "getResolutionSize fail: " + photoResolution + ", " + this.mJPEGQuality.key + ", " + encodedPictureSize);
                    encodedPictureSize = 400000L;
                }
                picturesRemaining = availableSpace / encodedPictureSize;
                if (picturesRemaining < 0) {
                    picturesRemaining = 0;
                }
            }
            LOG.V("CameraThread", "return freeshot = " + picturesRemaining);
        } catch (Exception e) {
            LOG.E("CameraThread", "catch - calculatePicturesRemaining with exception: ", e);
            LOG.E("CameraThread", "return freeshot = -1");
            picturesRemaining = -1L;
        }
        LOG.V("CameraThread", "calculatePicturesRemaining() - end");
        return picturesRemaining;
    }

    /**
     * OK when storage is available and its DCIM directory writable, ReadOnly when not writable,
     * NoStorage when unavailable, Unknown on an exception.
     */
    private StorageState hasStorageTest() {
        try {
            IStorage storageSlot = getProperty(PROPERTY_STORAGE);
            if (StorageUtils.isAvailable(storageSlot)) {
                return !DCFUtility.isDcimDirectoryWritable(storageSlot) ? StorageState.ReadOnly : StorageState.OK;
            } else {
                return StorageState.NoStorage;
            }
        } catch (Exception ex) {
            LOG.E("CameraThread", "cannot know storage state", ex);
            return StorageState.Unknown;
        }
    }

    /**
     * Photo mode needs at least one remaining shot; video mode needs a remaining duration above 0
     * seconds, and a null duration counts as no space.
     */
    private boolean hasEnoughFreeSpace(long pendedSize) {
        if (this.mode.getValue() == CameraMode.Photo) {
            if (calculatePicturesRemaining(pendedSize) <= 0) {
                return false;
            }
            return true;
        }
        Duration remainingRecordingDuration = this.mRecordingLimitController.getRemainingRecordingDuration(pendedSize, 0);
        if (remainingRecordingDuration == null) {
            LOG.E("CameraThread", "remainingRecordingDuration is null");
            return false;
        } else if (remainingRecordingDuration.getSeconds() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the switch-to-phone-storage toast when a toast component exists.
     */
    public void OnNotifyExternalStorageRemoved() {
        LOG.V("CameraThread", "OnNotifyExternalStorageRemoved");
        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
        if (toastComponent != null) {
            toastComponent.showToast(R.string.txt_switch_to_phone_storage_external_storage_unavailable);
        }
    }

    /**
     * Cross-thread calls post the check; on this thread it runs with no initial state, so the
     * state is tested afresh with the current pending size.
     */
    public final void checkStorageState(final boolean checkSize) {
        if (Thread.currentThread() != this) {
            invokeAsync(new CameraThread$23(this, checkSize));
        } else {
            checkStorageStateInternal(null, checkSize, getPendingFileSize());
        }
    }

    /**
     * Resolves a usable slot and publishes storageState: INVALID is replaced by internal storage
     * or the first listed one, and an unavailable slot is toggled. With checkSize, OK without
     * space becomes Full, and a bad state tries the other slot, keeping it with a toast if it is
     * OK with space, else toggling back. The UI then gets message 30.
     */
    final void checkStorageStateInternal(StorageState initState, boolean checkSize, long pendingFileSize) {
        int resId;
        LOG.V("CameraThread", "checkStorageStateInternal(initState = ", initState, ", checkSize = ", Boolean.valueOf(checkSize), ")");
        IStorage storageSlot = getProperty(PROPERTY_STORAGE);
        if (storageSlot == IStorage.INVALID) {
            LOG.W("CameraThread", "checkStorageStateInternal() - Storage is '" + IStorage.INVALID + "', try to find available storage slot");
            List<IStorage> storageList = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
            storageSlot = StorageUtils.findStorageByType(storageList, StorageType.INTERNAL);
            if (storageSlot != null) {
                LOG.W("CameraThread", "checkStorageStateInternal() - Use '" + storageSlot + "'");
                this.mStorageManager.setStorage(storageSlot, 0);
            } else if (storageList == null || storageList.isEmpty()) {
                LOG.E("CameraThread", "checkStorageStateInternal() - Still no available storage");
            } else {
                storageSlot = storageList.get(0);
                LOG.W("CameraThread", "checkStorageStateInternal() - Use '" + storageSlot + "'");
                this.mStorageManager.setStorage(storageSlot, 0);
            }
        }
        // Reads as: a non-null slot that reports itself unavailable.
        if (!(storageSlot == null || storageSlot.getProperty(IStorage.PROPERTY_IS_AVAILABLE).booleanValue())) {
            LOG.E("CameraThread", "checkStorageStateInternal() - Storage '" + storageSlot + "' is unavailable, toggle storage");
            toggleStorageSlot();
        }
        if (initState == null) {
            initState = hasStorageTest();
        }
        if (checkSize) {
            if (initState == StorageState.OK && !hasEnoughFreeSpace(pendingFileSize)) {
                initState = StorageState.Full;
            }
            if (initState != StorageState.OK) {
                List<IStorage> storageList2 = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
                if (storageList2 == null || storageList2.size() <= 1) {
                    LOG.E("CameraThread", "checkStorageStateInternal() - No storage to switch");
                } else {
                    toggleStorageSlot();
                    StorageState storageState = hasStorageTest();
                    if (storageState == StorageState.OK && hasEnoughFreeSpace(pendingFileSize)) {
                        if (StorageUtils.getStorageType(getProperty(PROPERTY_STORAGE)) == StorageType.INTERNAL) {
                            if (initState.equals(StorageState.Full)) {
                                resId = R.string.txt_switch_to_phone_storage_external_storage_full;
                            } else {
                                resId = R.string.txt_switch_to_phone_storage_external_storage_unavailable;
                            }
                        } else if (initState.equals(StorageState.Full)) {
                            resId = R.string.txt_switch_to_external_storage_phone_storage_full;
                        } else {
                            resId = R.string.txt_switch_to_external_storage_phone_storage_unavailable;
                        }
                        ToastComponent toastComponent = this.mCameraActivity.getComponentManager().getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            toastComponent.showToast(resId);
                        }
                        initState = storageState;
                    } else {
                        LOG.W("CameraThread", "checkStorageStateInternal() - Storage error, switch storage back");
                        toggleStorageSlot();
                    }
                }
            }
        }
        this.storageState.setValue(this.mPropertyOwnerKey, initState);
        HandlerUtils.sendMessageDelayed(this.mUIHandler, 30, 0L);
    }

    private void checkInternalDataSpace() {
        LOG.V("CameraThread", "checkInternalDataSpace()");
        try {
            // Checks the /data partition; more than 1 MB free counts as enough, and any error
            // counts as not enough.
            long freeSpace = new StatFs("/data").getAvailableBytes();
            LOG.V("CameraThread", "checkInternalDataSpace() - internal memory : ", Long.valueOf(freeSpace));
            this.hasEnoughInternalDataSpace.setValue(this.mPropertyOwnerKey, Boolean.valueOf(freeSpace > 1048576));
        } catch (Exception ex) {
            LOG.E("CameraThread", "checkInternalDataSpace() - Error checking internal storage", ex);
            this.hasEnoughInternalDataSpace.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        }
    }

    /**
     * Switches internal to external, and any other type to internal; when the target type is
     * missing the slot becomes INVALID. A locked slot is left unchanged.
     */
    private void toggleStorageSlot() {
        if (this.mCameraActivity == null || !this.mCameraActivity.isStorageSlotLocked()) {
            List<IStorage> storage_list = this.mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
            IStorage storage;
            if (StorageUtils.getStorageType(getProperty(PROPERTY_STORAGE)) == StorageType.INTERNAL) {
                storage = StorageUtils.findStorageByType(storage_list, StorageType.EXTERNAL);
                if (storage != null) {
                    LOG.V("CameraThread", "toggleStorageSlot() - Change to " + storage);
                    this.mStorageManager.setStorage(storage, 0);
                    return;
                }
                LOG.E("CameraThread", "toggleStorageSlot() - No external storage, change to " + IStorage.INVALID);
                setReadOnlyProperty(PROPERTY_STORAGE, IStorage.INVALID);
                return;
            }
            storage = StorageUtils.findStorageByType(storage_list, StorageType.INTERNAL);
            if (storage != null) {
                LOG.V("CameraThread", "toggleStorageSlot() - Change to " + storage);
                this.mStorageManager.setStorage(storage, 0);
                return;
            }
            LOG.E("CameraThread", "toggleStorageSlot() - No internal storage, change to " + IStorage.INVALID);
            setReadOnlyProperty(PROPERTY_STORAGE, IStorage.INVALID);
        } else {
            LOG.W("CameraThread", "toggleStorageSlot() - Storage slot settings is locked");
        }
    }

    /**
     * From another thread posts MSG_CLOSE_CAMERA. On this thread it cancels a queued recording
     * start, returns while a close is pending, fails a picture still Starting, stops an active
     * recording synchronously, stops preview, releases recorder and device with closing and closed
     * events, and resets flags so the next open prepares parameters again.
     */
    public final void closeCamera() {
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "closeCamera() - Close camera asynchronuously");

            HandlerUtils.sendMessage(mCameraHandler, MSG_CLOSE_CAMERA);
        } else {
            LOG.W("CameraThread", "closeCamera() - Start");

            // Cancel if preparing prepare or recording video
            if (recordingState.isValueEquals(RecordingState.Starting) && mCameraHandler.hasMessages(10045)) {
                LOG.W("CameraThread", "closeCamera() - Cancel video recording");

                // A recording still in Starting with its second pass queued is dropped and
                // reported failed before the device goes away.
                final CaptureHandle captureHandle = mCurrentVideoCaptureHandle;
                mCurrentVideoCaptureHandle = null;
                mCameraHandler.removeMessages(10045);
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
            }

            synchronized (this) {
                if (mPendingCloseCamera) {
                    LOG.W("CameraThread", "closeCamera() - Camera close is still pending, close camera later");
                    return;
                }

                // Cancel taking picture if starting
                switch (this.takingPictureState.getValue()) {
                    // Only a picture still in Starting is failed here; one already issued to the
                    // driver is left to its own end.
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
                    // delayed true makes a short recording sleep out its 1200 ms minimum instead
                    // of reposting, so the stop completes before the device is released.
                    this.stopVideoRecordingInternal(mCurrentVideoCaptureHandle, false, true);
                }
            }

            // Stop preview if previewing or waiting for preview started callback
            this.stopPreview();
            this.resetJpegData();
            // Release camera device if camera is available
            if (mCamController != null) {
                this.releaseMediaRecorder();
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Preparing);
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
                if (null != mAudioManager) {
                    mAudioManager.setParameters("CAMERA_FORCE_RECORD=false");
                }
                this.cameraClosingEvent.raise(CameraThread.this, EventArgs.empty);

                LOG.V("CameraThread", "before release");
                mCameraDeviceManager.closeCamera(mCamController);
                LOG.V("CameraThread", "after release");
                mCamController = null;
                this.cameraClosedEvent.raise(CameraThread.this, EventArgs.empty);
                LOG.W("CameraThread", "Release Camera");
            }
            else {
                LOG.W("CameraThread", "mCameraDevice == null in close_camera");
            }

            mRawData = null;
            this.mIsFirstPreviewStartAfterOpeningCamera = true;
            this.mIsParamsPrepared = false;
            mCanStartPreview = true;
            LOG.W("CameraThread", "closeCamera() - End");

        }

    }

    /**
     * From another thread posts message 10008. On this thread it closes the camera first; if the
     * close is still pending it sets mPendingExit and a later capture end finishes the exit. Then
     * exitingEvent is raised, components, properties and events are destroyed, monitoring stops
     * and the Looper quits.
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

                this.closeCamera();
                if (mPendingCloseCamera) {
                    LOG.W("CameraThread", "exit() - Cannot close camera, exit later");
                    mPendingExit = true;
                    return;
                }
            }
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
            // After quit the loop in run() returns, which ends the thread; the handler is released
            // so late messages are dropped.
            mCameraHandler.release(); // release handler
            LOG.W("CameraThread", "exit() - End");
        }
    }

    /**
     * True when the shutter sound setting is on or the activity runs an auto-capture task; missing
     * settings count as off.
     */
    public final boolean isShutterSoundNeeded() {
        final CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
        return (settings != null && settings.isShutterSoundEnabled.getValue() == true) || mCameraActivity.isAutoCaptureTask();
    }

    /**
     * Skips the sound only when a controller exists without autofocus, the self-timer is above 0
     * seconds and the feature flag is off; otherwise it plays, overriding system mute when
     * forceSutterSound() is true.
     */
    public final void playShutterSound() {
        if (mCamController == null || mCamController.hasAutoFocus() || mCameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds() <= 0 || FeatureTable.current().getBoolean(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, false)) {
            if (FeatureConfig.forceSutterSound()) {
                playShutterSound(true);
            } else {
                playShutterSound(false);
            }
        }
    }

    /**
     * Plays the preloaded sound only when there is no controller or the controller can disable the
     * system shutter sound.
     */
    public final void playShutterSound(boolean overrideSystemMute) {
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

    /**
     * Looks a component up by type name in this thread's manager.
     */
    public final Component getComponent(String typeName) {
        return mComponentManager.getComponent(typeName);
    }

    /**
     * Must run on this thread. Raises captureFailedEvent for the current photo handle; a null
     * reason becomes Unknown and a stale handle is ignored. It does not end the capture.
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
     * Must run on this thread. Raises mediaDeletedEvent, adding MediaDeletionFailedReason.Unknown
     * on failure.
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
     * Must run on this thread. Ends the current photo capture when the handle matches and the
     * state is Starting or TakingPicture: allows preview again, raises a pending cancel event,
     * detaches the capture handler, sets Ready and raises captureStoppedEvent, then runs a
     * deferred exit or close and any parked mode change.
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

        if (mode.isValueEquals(CameraMode.Video) && (recordingState.equals(RecordingState.Started) || recordingState.equals(RecordingState.Paused))) {
            LOG.W("CameraThread", "endTakePicture() - Take picture during recording, restore IsPreviewing");
            isPreviewStarted.setValue(this.mPropertyOwnerKey, true);
        }
        if (null != mCameraActivity && null != mCamController && mCameraActivity.needsActionScreen() && mode.equals(CameraMode.Photo)) {
            mCamController.stopPreview();
        }

        if (this.mIsCaptureCanceledEventNeeded) {
            this.mIsCaptureCanceledEventNeeded = false;
            this.captureCanceledEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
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
        // A pending exit takes precedence and also clears a pending close.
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
        // A mode change parked while the picture was being taken is replayed now, unless the
        // thread is exiting.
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
        // Must run on this thread. Fills unset fields: default DCF info, Jpeg, the location
        // sampled at capture, current storage and the handle's capture time; geo-tagging follows
        // the setting read in takePictureInternal.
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
        if (task.takenDateTime == 0 && task.captureHandle != null) {
            task.takenDateTime = task.captureHandle.captureTime.getTime();
        }
        task.isGeoTaggingEnabled = mIsGeoTaggingEnabled;
        final CameraStartMode cameraStartMode = mCameraActivity != null ? mCameraActivity.getStartMode() : null;

        // For the listed start modes, or whenever a requested URI exists, the JPEG bytes are kept
        // in mJpegData; otherwise it is cleared.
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

    /**
     * Cross-thread calls post message 10048 carrying the flag.
     */
    public final void resetZoom(boolean resetToMinimum) {
        if (Thread.currentThread() != this) {
            HandlerUtils.resendMessageObject(mCameraHandler, 10048, 0, 0, resetToMinimum);
        } else {
            this.resetZoomInternal(resetToMinimum);
        }
    }

    /**
     * Minimum when forced or on a non-main camera, else the current value clamped to the range;
     * for example range 0..60 with value 75 gives 60. The driver is updated only while previewing,
     * the property in every case. No range, a maximum of 0, or a null activity changes nothing.
     */
    private void resetZoomInternal(boolean resetToMinimum) {
        if (null != mCameraActivity) {
            int zoomValue = 0;
            Range<Integer> range = this.zoomRange.getValue();
            if (range == null || range.maximum == 0) {
                LOG.E("CameraThread", "resetZoom() - Cannot get zoom range");
                return;
            }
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
            if (isPreviewStarted.getValue() && null != mCamController) {
                mCamController.setZoom(zoomValue);
                mCamController.doSetCameraParameters();
            }
            this.zoomValue.setValue(this.mPropertyOwnerKey, zoomValue);
        }

    }

    /**
     * On this thread the new zoom is applied and committed only when it differs from the current
     * value; without a controller only the property changes. Cross-thread calls post message
     * 10070, which calls this method again on this thread.
     */
    public final void changeZoom(int zoomValue) {
        boolean isChanged = false;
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

    /**
     * On this thread: raises deletingLatestMediaEvent, then offers deletion to a single handler;
     * if none handles it, the last saved item is deleted on a new thread and the DCF counter for
     * the current mode is restored. Nothing happens without a content URI, or when the last item
     * is the caller's requested URI.
     */
    public final void deleteLatestMedia() {
        if (Thread.currentThread() == this) {
            LOG.V("CameraThread", "deleteLatestMedia() - start sync");

            // Raise deleting media event
            this.deletingLatestMediaEvent.raise(this, EventArgs.empty);

            // Raise request delete media event, use default deletion only if no handler handled request
            SingleHandlerEventArgs args = new SingleHandlerEventArgs();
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
                new CameraThread$24(this, "Default media deletion thread", cameraActivity, media).start();

                // Restore file counter for unused items
                final CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
                if (settings != null) {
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
            this.invokeAsync(new CameraThread$25(this));
            LOG.V("CameraThread", "deleteLatestMedia() - end async");
        } else {
            LOG.E("CameraThread", "Cannot delete media because there is no handler");
        }
    }

    /**
     * Guard for methods that must run on this thread; any other caller gets a RuntimeException.
     */
    private final void threadAccessCheck() {
        if (Thread.currentThread() != CameraThread.this) {
            throw new RuntimeException("cross-thread access");
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored info.
     */
    public final MediaInfo getLastMediaInfo() {
        return mLastMediaInfo.clone();
    }

    /**
     * Validates a frame before fanning it out: its length must be width * height * 3 / 2, for
     * example 460800 bytes for 640x480. The frame event is raised only when it has handlers, and
     * one-shot requests are served afterwards.
     */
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

    /**
     * Copies and clears the list before calling listeners, so a listener that registers again
     * waits for the next frame; listeners run newest first.
     */
    final void onOneShotPreviewFrameReceived(byte[] data) {
        int count = this.mOneShotPreviewCallbackHandles.size();
        if (count > 0) {
            Object[] handles = this.mOneShotPreviewCallbackHandles.toArray();
            this.mOneShotPreviewCallbackHandles.clear();
            for (int i = count - 1; i >= 0; i--) {
                OneShotPreviewCallbackHandle handle = (OneShotPreviewCallbackHandle) handles[i];
                handle.callback.onPreviewFrameReceived(this, handle, data);
            }
        }
    }

    /**
     * Installs frame delivery only while mCanSetPreviewCallback is true: a buffered callback with
     * one buffer when previewFrameRetrievedEvent has handlers, else a one-shot callback when
     * one-shot requests wait, else nothing.
     */
    final void setupPreviewCallback() {
        LOG.V("CameraThread", "setupPreviewCallback() - start");
        if (this.mCamController == null) {
            LOG.E("CameraThread", "setupPreviewCallback() - No camera device to setup preview call-back");
        } else if (this.mCanSetPreviewCallback) {
            int bufferSize;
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

    /**
     * Removes both callback kinds and clears mIsPreviewCallbackSet; called before preview stops
     * and before the recorder takes the camera.
     */
    final void clearPreviewCallback() {
        LOG.V("CameraThread", "clearPreviewCallback() - start");
        if (this.mCamController == null) {
            LOG.E("CameraThread", "No camera device to clear preview call-back");
            return;
        }
        this.mCamController.setOneShotPreviewCallback(null);
        this.mCamController.setPreviewCallbackWithBuffer(null);
        this.mIsPreviewCallbackSet = false;
        LOG.V("CameraThread", "clearPreviewCallback() - end");
    }

    /**
     * Returns the handle used to identify this request, or null for a null listener or a failed
     * post.
     */
    public final Handle registerOneShotPreviewCallback(PreviewFrameListener callback) {
        if (callback == null) {
            Debugger.printArgumentNullLog("callback");
            return null;
        }
        final OneShotPreviewCallbackHandle handle = new OneShotPreviewCallbackHandle(callback);
        LOG.V("CameraThread", "registerOneShotPreviewCallback() - Create handle : ", handle);
        if (Thread.currentThread() == this) {
            registerOneShotPreviewCallback(handle);
        } else if (!invokeAsync(new CameraThread$28(this, handle))) {
            LOG.E("CameraThread", "registerOneShotPreviewCallback() - Fail to perform cross-thread operation");
            return null;
        }
        return handle;
    }

    void registerOneShotPreviewCallback(OneShotPreviewCallbackHandle handle) {
        LOG.V("CameraThread", "registerOneShotPreviewCallback() - Handle : ", handle);
        this.mOneShotPreviewCallbackHandles.add(handle);
        // The callback is installed only for the first waiting request, and only if the buffered
        // callback is not already delivering frames.
        if (!this.mIsPreviewCallbackSet && this.mOneShotPreviewCallbackHandles.size() == 1) {
            setupPreviewCallback();
        }
    }

    /**
     * Removes every waiting request for this listener, reading the list directly without posting
     * or locking.
     */
    public final void unregisterOneShotPreviewCallback(PreviewFrameListener callback) {
        for (int i = this.mOneShotPreviewCallbackHandles.size() - 1; i >= 0; i--) {
            if (this.mOneShotPreviewCallbackHandles.get(i).callback == callback) {
                this.mOneShotPreviewCallbackHandles.remove(i);
            }
        }
    }

    /**
     * Publishes the new slot and rechecks storage including free space.
     */
    final void onStorageChangedByManager(IStorage oldStorage, IStorage newStorage) {
        LOG.V("CameraThread", "onStorageChangedByManager() - changed to " + newStorage.getProperty(IStorage.PROPERTY_DISPLAY_NAME));
        setReadOnlyProperty(PROPERTY_STORAGE, newStorage);
        checkStorageState(true);
    }

    @Override
    public final boolean invokeAsync(Runnable action) {
        return invokeAsync(action, 0);
    }

    /**
     * Wraps the action in message 10100, which MainHandler runs on this thread; returns false when
     * there is no handler or the post fails. A delay of 0 or less posts without delay.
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
        return this.mMediaFileWriter != null ? this.mMediaFileWriter.getMediaQueueSize() : 0;
    }

    /**
     * The pending size is the media writer's queue size.
     */
    public final long getPendingFileSize() {
        return getMediaQueueSize();
    }

    /**
     * Handles its own subscribed events: open failures store the reason for startPreviewInternal;
     * callback type 10 sets isDualLensHandCovered from arg1 1 or 0; type 12 logs which camera
     * reported and, while preview runs, stops the first-frame timer and raises
     * firstPreviewFrameReceivedEvent.
     */
    @Override
    public void onEventReceived(Event event, Object sender, EventArgs args) {
        if (event == this.cameraOpenFailedEvent) {
            this.mLastCameraOpenFailedReason = ((CameraDeviceEventArgs) args).openFailedReason;
        } else if (event == this.HtcCallbackReceivedEvent) {
            HtcCallbackEventArgs callbackArgs = (HtcCallbackEventArgs) args;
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

    /**
     * Records the saved item and raises EVENT_MEDIA_SAVED; when the save is the pending RAW+JPEG
     * one, it clears the RAW flag and handle and ends the capture that handleCommonJpegCallback
     * left open.
     */
    final void onMediaSaved(MediaSaveEventArgs args) {
        this.mLastMediaInfo = args.mediaInfo != null ? args.mediaInfo.clone() : new MediaInfo();
        raiseEvent(EVENT_MEDIA_SAVED, args);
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

    /**
     * Returns a handle at once; the change runs on this thread and reports through
     * modeChangedEvent.
     */
    public Handle changeMode(CameraMode mode) {
        LOG.V("CameraThread", "changeMode(", mode, ") - start");
        final ModeChangeHandle handle = new ModeChangeHandle(mode);
        LOG.V("CameraThread", "changeMode() - Create handle : ", handle);
        if (Thread.currentThread() != this) {
            invokeAsync(new CameraThread$29(this, handle));
        } else {
            changeModeInternal(handle);
        }
        return handle;
    }

    /**
     * The same mode only re-raises modeChangedEvent. Switching to Video while taking a picture
     * parks the handle for endTakePicture; switching to Photo stops an active recording first.
     * After the mode is set, a running preview is restarted with new parameters, otherwise
     * parameters are marked stale.
     */
    final void changeModeInternal(ModeChangeHandle handle) {
        LOG.V("CameraThread", "changeModeInternal(", handle.targetMode, ") - start");
        LOG.V("CameraThread", "changeModeInternal() - Handle : ", handle);
        this.mPendingModeChangeHandle = null;
        if (this.mode.isValueEquals(handle.targetMode)) {
            LOG.W("CameraThread", "changeModeInternal() - Change to same mode");
            this.modeChangedEvent.raise(this, new CameraModeChangeEventArgs(handle, handle.targetMode));
            return;
        }
        switch (handle.targetMode) {
            case Video:
                if (this.isTakingPicture.getValue().booleanValue()) {
                    LOG.E("CameraThread", "changeModeInternal() - Waiting for taking picture");
                    this.mPendingModeChangeHandle = handle;
                    return;
                }
                break;
            case Photo:
                if (this.recordingState.isValueEquals(RecordingState.Started) && this.mCurrentVideoCaptureHandle != null) {
                    stopVideoRecordingInternal(this.mCurrentVideoCaptureHandle, false, false);
                    break;
                }
        }
        this.mode.setValue(this.mPropertyOwnerKey, handle.targetMode);
        if (this.isPreviewStarted.getValue().booleanValue()) {
            stopPreview();
            startPreviewInternal(handle, null);
        } else {
            invalidateCameraParameters();
        }
        this.modeChangedEvent.raise(this, new CameraModeChangeEventArgs(handle, handle.targetMode));
        LOG.V("CameraThread", "changeModeInternal(", this.mode, ") - end");
    }

    /**
     * Must run on this thread. Binds a target property owned by this thread to a source owned
     * elsewhere; any other combination throws IllegalArgumentException.
     */
    public final <T> void bindProperties(Property<T> source, Property<T> target) {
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

    /**
     * Cross-thread calls post message 10021 with the mode.
     */
    public void setFlashMode(FlashMode flashMode) {
        if (Thread.currentThread() != this) {
            MessageUtil.sendMessageObject(this.mCameraHandler, 10021, 0, 0, flashMode);
        } else {
            setFlashModeInternal(flashMode);
        }
    }

    /**
     * Stores the value every time, but applies it to the driver only when no newer flash message
     * is queued, so a burst of changes commits once.
     */
    private void setFlashModeInternal(FlashMode flashMode) {
        this.flashMode.setValue(this.mPropertyOwnerKey, flashMode);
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
            invokeAsync(new CameraThread$30(this, cached));
        } else {
            setFirstFrameCacheStateInternal(cached);
        }
    }

    /**
     * Recommits parameters on a change, except on low-end devices; the flag itself gates
     * pre-capture focus.
     */
    final void setFirstFrameCacheStateInternal(boolean cached) {
        LOG.V("CameraThread", "setFirstFrameCacheStateInternal(", Boolean.valueOf(cached), ")");
        if (this.mIsFirstFrameCached != cached) {
            this.mIsFirstFrameCached = cached;
            if (!DisplayDevice.isLowEndDevice() && this.mCamController != null) {
                this.mCamController.doSetCameraParameters();
            }
        }
    }

    /**
     * Cross-thread calls post message 10050; a null rotation becomes Landscape when handled.
     */
    public final void setCaptureRotation(UIRotation newRotation) {
        if (Thread.currentThread() != this) {
            LOG.V("CameraThread", "setCaptureRotation(", newRotation, ") - Called from another thread");
            MessageUtil.resendMessageObject(this.mCameraHandler, 10050, 0, 0, newRotation);
            return;
        }
        setCaptureRotationInternal(newRotation);
    }

    private void setCaptureRotationInternal(UIRotation newRotation) {
        LOG.V("CameraThread", "setCaptureRotationInternal(", newRotation, ")");
        if (newRotation == null) {
            newRotation = UIRotation.Landscape;
        }
        if (DisplayDevice.isMTKPlatform()) {
            setCaptureRotationToMTKDriver(newRotation);
        }
        this.captureRotation.setValue(this.mPropertyOwnerKey, newRotation);
    }

    /**
     * Driver JPEG rotation: 3D cameras 0, front cameras (orientation - device + 360) % 360, others
     * (orientation + device) % 360. Example: front 270 with device 90 gives 180; back 90 with
     * device 90 gives 180.
     */
    private void setCaptureRotationToMTKDriver(UIRotation newRotation) {
        if (this.mCamController != null) {
            int orientation;
            int deviceOrientation = newRotation.deviceOrientation;
            if (this.cameraType.getValue().is3DCamera()) {
                LOG.V("CameraThread", "setCaptureRotationToMTKDriver() - Set rotation landscape while 3D photo mode");
                orientation = 0;
            } else if (this.cameraType.getValue().isFrontCamera()) {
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

    /**
     * Must run on this thread; switches the camcorder sound effect on through audio parameters.
     */
    public final void enableSoundEffect() {
        LOG.V("CameraThread", "enableSoundEffect()");
        threadAccessCheck();
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("active_ap=Camcorder;sound_effect_enable=on");
        } else {
            LOG.E("CameraThread", "enableSoundEffect() - No IAudioManager interface");
        }
    }

    /**
     * Counterpart that switches the camcorder sound effect off.
     */
    public final void disableSoundEffect() {
        LOG.V("CameraThread", "disableSoundEffect()");
        threadAccessCheck();
        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("active_ap=Camcorder;sound_effect_enable=off");
        } else {
            LOG.E("CameraThread", "disableSoundEffect() - No IAudioManager interface");
        }
    }

    /**
     * Stereo maps Landscape to Landscape_Left, InverseLandscape to Landscape_Right and any other
     * rotation to Portrait; mono sends Mono.
     */
    public final void setSoundEffect(boolean isStereo, UIRotation rotation) {
        LOG.V("CameraThread", "setSoundEffect(hasEffect=", Boolean.valueOf(isStereo), ", rotation=", rotation, ")");
        threadAccessCheck();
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

    /**
     * Adds the active_ap prefix unless the value already starts with it; without an audio manager
     * only an error is logged.
     */
    private void setHWSoundEffect(String orientationStr) {
        LOG.V("CameraThread", "setHWSoundEffect(", orientationStr, ")");
        if (this.mAudioManager != null) {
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

    /**
     * Runs the internal method on this thread, posting it when called elsewhere.
     */
    public void disableVibration() {
        if (Thread.currentThread() != this) {
            invokeAsync(new CameraThread$31(this));
        } else {
            disableVibrationInternal();
        }
    }

    final void disableVibrationInternal() {
    }

    /**
     * Same dispatch pattern as disableVibration.
     */
    public void enableVibration() {
        if (Thread.currentThread() != this) {
            invokeAsync(new CameraThread$32(this));
        } else {
            enableVibrationInternal();
        }
    }

    final void enableVibrationInternal() {
    }
   
    //[---------------------------------------------------------------------------------------------------------]
    private boolean linkToRequiredServiceComponents()
    {
        // Looks up, in order, the storage manager (which also seeds PROPERTY_STORAGE and follows
        // its changes), the camera device manager, the resolution manager and the recording limit
        // controller; the first missing one returns false. The audio manager comes last and may be
        // absent.
        LOG.V("CameraThread", "linkToRequiredServiceComponents()");

        //Link to required service components
        mStorageManager = mComponentManager.getComponent(IStorageManager.class);

        if (mStorageManager != null) {
            mStorageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, new CameraThread$33(this));
            setReadOnlyProperty(PROPERTY_STORAGE, mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE));

            mCameraDeviceManager = mComponentManager.getComponent(PreservableCameraComponent.class);

            if (mCameraDeviceManager == null)
            {
                LOG.E("CameraThread", "linkToRequiredServiceComponents() - No ICameraDeviceManager interface");
            }
            else
            {
                mResolutionManager = mComponentManager.getComponent(ICaptureResolutionManager.class);

                if (mResolutionManager == null) {
                    LOG.E("CameraThread", "linkToRequiredServiceComponents() - No ICaptureResolutionManager interface");
                }
                else {
                    mRecordingLimitController = mComponentManager.getComponent(IRecordingLimitController.class);
                    if (mRecordingLimitController != null) {
                        mRecordingLimitController.recordingLimitState.addChangedCallback(new CameraThread$34(this));

                        mAudioManager = mComponentManager.getComponent(IAudioManager.class);
                        if (mAudioManager == null) {
                            LOG.W("CameraThread", "linkToRequiredServiceComponents() - No IAudioManager interface");
                        }

                        return true;
                    }

                    LOG.E("CameraThread", "linkToRequiredServiceComponents() - No IRecordingLimitController interface");
                }
            }
        }
        else {
            LOG.E("CameraThread", "linkToRequiredServiceComponents() - No IStorageManager interface");
        }
        return false;
    }
    
    
    //[---------------------------------------------------------------------------------------------------------]
    @SuppressWarnings("unchecked")
    private void linkToOptionalServiceComponents()
    {
        // Links components created in the Normal category after the first preview start; each may
        // be missing and is only logged.
        LOG.V("CameraThread", "linkToOptionalServiceComponents()");

        //Link to optional service components
        mAutoFocusController = mComponentManager.getComponent(IAutoFocusController.class);

        if (mAutoFocusController != null) {
            mAutoFocusController.autoFocusCanceledEvent.addHandler(new CameraThread$35(this));

            mAutoFocusController.autoFocusFinishedEvent.addHandler(new CameraThread$36(this));
        }
        else {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IAutoFocusController interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mAutoSceneController = mComponentManager.getComponent(IAutoSceneController.class);

        if (mAutoSceneController == null) {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IAutoSceneController interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mLocationManager = mComponentManager.getComponent(ILocationManager.class);

        if (mLocationManager == null) {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find ILocationManager interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mMediaFileWriter = mComponentManager.getComponent(IMediaFileWriter.class);

        if (mMediaFileWriter != null) {
            mMediaFileWriter.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVED, new CameraThread$37(this));

            mMediaFileWriter.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVE_FAILED, new CameraThread$38(this));
        }
        else {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IMediaFileWriter interface");
        }

        //[---------------------------------------------------------------------------------------------------------]
        mPhotoLabUI = mCameraActivity.getComponentManager().getComponent(IPhotoLabUI.class);
        if (mPhotoLabUI == null)
        {
            LOG.W("CameraThread", "linkToOptionalServiceComponents() - Cannot find IPhotoLabUI interface");
        }
    }
    
    
    //[---------------------------------------------------------------------------------------------------------]
    private void raiseCaptureFailedEvent(CaptureHandle handle, CaptureFailedReason reason)
    {
        // Raises captureFailedEvent with this thread as sender.
        captureFailedEvent.raise(this, new CaptureEventArgs(handle, reason));
    }


    //[---------------------------------------------------------------------------------------------------------]
    public final void raiseShutterEvent(CaptureHandle handle)
    {
        raiseShutterEvent(this, handle);
    }


    //[---------------------------------------------------------------------------------------------------------]
    public final void raiseShutterEvent(Object sender, CaptureHandle handle)
    {
        // Raises shutterEvent only for the current photo handle and only when it has handlers.
        if (handle == null) {
            Debugger.printArgumentNullLog("captureHandle");
        }
        else if (handle != mCurrentPhotoCaptureHandle) {
            LOG.E("CameraThread", "raiseShutterEvent() - Invalid capture handle");
        }
        else if (shutterEvent.hasHandlers()) {
            shutterEvent.raise(sender, new CaptureEventArgs(handle));
        }
    }


    //[---------------------------------------------------------------------------------------------------------]
    public final CaptureHandle takePicture(boolean checkStorage)
    {
        // Always posts, even on this thread, so the capture starts after the current message; the
        // returned handle identifies it in capture events.
        LOG.W("CameraThread", "takePicture(" + checkStorage + ")");
        final CaptureHandle r = new CaptureHandle(CameraMode.Photo, cameraType.getValue());
        LOG.V("CameraThread", "takePicture() - Handle : '", r.name, "' [", r.hashCode(), "]");
		invokeAsync(new CameraThread$40(this, r, checkStorage));
        return r;
    }
    //[---------------------------------------------------------------------------------------------------------]
    final void takePictureInternal(CaptureHandle captureHandle, boolean checkStorage, boolean performedAutoFocus)
    {
        // Two passes when pre-capture focus runs. The first needs Ready and checks storage,
        // internal space, the media queue, recording mode and preview, sets Starting, and may
        // start focus and return. Focus callbacks re-enter with performedAutoFocus true, needing
        // Starting and skipping those checks, and the capture pass sets parameters and issues the
        // capture.
        LOG.W("CameraThread", "takePictureInternal(checkStorage = " + checkStorage + ", isFocusLocked = " + performedAutoFocus + ") - Start");
        LOG.V("CameraThread", "takePictureInternal() - Handle : '", captureHandle.name, "' [", captureHandle.hashCode(), "]");
        
        //Check camera state is ready
        if(mCamController == null)
        {
            LOG.E("CameraThread", "takePictureInternal() - Camera is closed");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }
        //[---------------------------------------------------------------------------------------------------------]
        if (!performedAutoFocus) 
        {
        	if (!takingPictureState.isValueEquals(TakingPictureState.Ready)) 
        	{
        		LOG.E("CameraThread", "takePictureInternal() - Current taking picture state : " + takingPictureState.getValue());
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
        		return;
        	} 
        } 
        else if (!takingPictureState.isValueEquals(TakingPictureState.Starting)) {
    		LOG.E("CameraThread", "takePictureInternal() - Current taking picture state : "+takingPictureState.getValue());
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }
        //[---------------------------------------------------------------------------------------------------------]
        if(checkStorage)
        {
            LOG.V("CameraThread", "takePictureInternal() - Check storage");
            if(!checkCanTakePicture())
            {
                LOG.E("CameraThread", "takePictureInternal() - No available storage space");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.StorageError);
                return;
            }
        }
        //[---------------------------------------------------------------------------------------------------------]
        // Check internal data partition
        if (!performedAutoFocus)
        {
            checkInternalDataSpace();
            if(!hasEnoughInternalDataSpace.getValue())
            {
                LOG.E("CameraThread", "takePictureInternal() - Low internal data space");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.LowInternalDataSpace);
                return;
            }
        }
        
        // Check media queue state
        if (!performedAutoFocus && !checkMediaQueueState()) {
            LOG.E("CameraThread", "takePictureInternal() - Image queue is full");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.ImageQueueIsFull);
            return;
        }


        //Pre-load shutter sound
        if (mShutterSoundHandle == null && mAudioManager != null) {
            mShutterSoundHandle = mAudioManager.loadSoundToMemory(DEFAULT_SHUTTER_SOUND);
        }
        //[---------------------------------------------------------------------------------------------------------]
        // Check recording state
        switch(recordingState.getValue())
        {
        // Without a recording a still capture needs photo mode; during recording it is a snapshot
        // and needs device support.
        case Preparing:
        case Ready:
            if(mode.isValueEquals(CameraMode.Video))
            {
                LOG.E("CameraThread", "takePictureInternal() - Camera Mode is still video");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
                return;
            }
            break;
        case Started:
        case Paused:
            if (DisplayDevice.supportVideoSnapshot()) {
                LOG.W("CameraThread", "takePictureInternal() - Taking picture during video recording");
                break;
            }
            LOG.E("CameraThread", "takePictureInternal() - Video snapshot is not supported");
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        default:
            LOG.E("CameraThread", "takePictureInternal() - Current recording state : " + recordingState.getValue());
            raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.InvalidState);
            return;
        }

        //[---------------------------------------------------------------------------------------------------------]

        // Check preview state
        boolean isToBackgroundFirst = false;
        // A stopped preview is restarted silently, and isToBackgroundFirst then suppresses
        // pre-capture focus.
        if (!isPreviewStarted.getValue()) {
            LOG.W("CameraThread", "takePictureInternal() - Start preview");

            if (startPreviewSilently() != CameraPreviewStartResult.Successful) {
                LOG.E("CameraThread", "takePictureInternal() - Cannot start preview");
                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.DriverFail);
                return;
            }
            isPreviewStarted.setValue(mPropertyOwnerKey, true);
            isToBackgroundFirst = true;
        }

        // Blocks preview starts until endTakePicture.
        mCanStartPreview = false;


        mCurrentPhotoCaptureHandle = captureHandle;

        //Update taking picture state
        if(takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Starting))
        {
            captureStartingEvent.raise(this, new CaptureEventArgs(captureHandle));
        }
        

        //Auto-focus before capturing photo
        if (!performedAutoFocus && isContinuousAFSupported.getValue() && mPreCaptureAFDisableHandles.size() == 0 && !mIsFirstFrameCached
                && !isToBackgroundFirst
                && (mAutoFocusController != null))
        {
            // Focus comes first only on the first pass with continuous AF supported, no disable
            // handles, the first frame not cached, preview not just restarted and a focus
            // controller present.
            LOG.W("CameraThread", "takePictureInternal() - Auto-focusing before taking picture");

            FocusAreasEventArgs eventArgs = null;

            if (m_LatestFocusAreas != null)
            {
                eventArgs = new FocusAreasEventArgs(Arrays.asList(m_LatestFocusAreas));
            }
            else
            {
                eventArgs = new FocusAreasEventArgs(null);
            }

            raiseEvent(EVENT_FOCUS_BEFORE_CAPTURING, eventArgs);

            if (eventArgs.isHandled()) {
                LOG.W("CameraThread", "takePictureInternal() - EVENT_FOCUS_BEFORE_CAPTURING is handled");
            }

            if (eventArgs.focusAreas != null && eventArgs.focusAreas.size() != 0) {
                RectF[] rectFs = new RectF[eventArgs.focusAreas.size()];
                eventArgs.focusAreas.toArray(rectFs);
                m_LatestFocusAreas = rectFs;
            }
            else {
                m_LatestFocusAreas = null;
            }

            boolean handled = false;

            List<AutoFocusComponent> handlers = mComponentManager.getComponents(AutoFocusComponent.class);
            // AutoFocusComponents are tried last to first; one that accepts continues through
            // mPreCaptureAutoFocusCallback, otherwise the controller's BeforeCapture handle is
            // kept for onAutoFocusFinished or onAutoFocusCanceled.
            for (int i = handlers.size() - 1; i >= 0; -- i) {
                AutoFocusComponent h = handlers.get(i);
                if (h.preCaptureAutoFocus(eventArgs.focusAreas, mPreCaptureAutoFocusCallback, 0))
                {
                    LOG.V("CameraThread", "takePictureInternal() - Pre-Capture Auto Focus process is handled by '", ((Component)h).getName(), "'");

                    mPreCaptureAutoFocusHandler = h;
                    handled = true;
                    break;
                }
            }

            if (!handled) {
                LOG.V("CameraThread", "takePictureInternal() - Use default pre-capture auto focus process");
                mPreCaptureAFHandle = mAutoFocusController.autoFocus(AutoFocusMode.BeforeCapture, eventArgs.focusAreas);
            }
            //Start auto-focus timer
            mAutoFocusStartProfTimer = Profiler.startTimer("CameraThread.Focus_start");
            return;
        }
        else
        {
            if (mAutoFocusStartProfTimer != null) {
                mAutoFocusEndProfTimer = Profiler.startTimer("CameraThread.Focus_End");
                Profiler.checkInterval(mAutoFocusStartProfTimer, mAutoFocusEndProfTimer);
                mAutoFocusStartProfTimer = null;
            }

            // Issuing the capture stops the driver preview, so the flag is cleared; endTakePicture
            // sets it again for snapshots.
            isPreviewStarted.setValue(mPropertyOwnerKey, false);

            //update JPEG quality
            int quality = CameraProfile.getJpegEncodingQualityParameter(cameraType.getValue().id, CameraProfile.QUALITY_HIGH);
            // JPEG quality is CameraProfile's high-quality level for this camera id.
            mCamController.setJpegQuality(quality);

            //update rotation.
            mCaptureOrientation = captureRotation.getValue().deviceOrientation;
            // Example: front sensor 270 with device 90 gives (270 - 90 + 360) % 360 = 180; back
            // sensor 90 with device 270 gives 0.
            if (!cameraType.getValue().is3DCamera()) {
            	if (cameraType.getValue().isFrontCamera()) {
            	    mCaptureOrientation = (cameraType.getValue().orientation - mCaptureOrientation + 360) % 360;
            	} else {
            	    mCaptureOrientation = (cameraType.getValue().orientation + mCaptureOrientation) % 360;
            	}
            } //If 3D cam, set capture rotation to landscape
            else {
                LOG.V("CameraThread", "takePictureInternal() - Set rotation landscape while 3D photo mode");
                mCaptureOrientation = 0;
            }

            LOG.W("CameraThread", "takePictureInternal() - Set rotation : " + mCaptureOrientation);
            mCamController.setRotation(mCaptureOrientation);

            //Check geo-tagging state
            CameraSettings settings = mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
            // The location is sampled now and reused by saveImage for this capture.
            if(mLocationManager != null)
            {
                mLocation = mLocationManager.location.getValue();
                mIsGeoTaggingEnabled = settings != null && settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);


                mCamController.setLocation(mLocation);
            }
            else
            {
                mLocation = null;
                mIsGeoTaggingEnabled = false;
                LOG.W("CameraThread", "takePictureInternal() - No ILocationManager interface to get current location");
            }

            //Enable review
            if(mCameraActivity.needsActionScreen())
            {
                mCamController.enableReview();
            }
            else
            {
                mCamController.disableReview();
            }
            
            //Apply mirror image parameter
            if (DisplayDevice.supportSaveMirrorImage())
            {
                boolean enabled = cameraType.getValue().isFrontCamera() && (settings != null && settings.isSaveMirrorImageEnabled.getValue());
                String paramValue = (enabled == true) ? "true" : "false";

                mCamController.setCameraParameter("save_mirror", paramValue);
		
            }
            

            //Set preparing parameters before taking picture event
            if (preparingParamsBeforeTakingPictureEvent.hasHandlers()) {
                CameraParamsSetupEventArgs eventArgs = new CameraParamsSetupEventArgs(captureHandle, mCamController);
                preparingParamsBeforeTakingPictureEvent.raise(this, eventArgs);
            }

            //Apply camera parameters
            mCamController.doSetCameraParameters();

            //Set taking picture state
            takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.TakingPicture);

            //Check taking picture handler
            try {
                boolean capturing = false;

                List<IPhotoCaptureHandler> handlers = mComponentManager.getComponents(IPhotoCaptureHandler.class);

                // Capture handlers are tried last to first; the accepting one gets the postview
                // and JPEG handlers, otherwise the built-in driver path runs.
                for(int i=handlers.size()-1;i>=0;i--)
                {
                    mPhotoCaptureHandler = handlers.get(i);
                    if(mPhotoCaptureHandler.takePicture(captureHandle, mCamController))
                    {
                        LOG.V("CameraThread", "takePictureInternal() - Taking picture process is handled by '", ((Component)mPhotoCaptureHandler).getName(), "'");

                        mTakePictureStartProfTimer = Profiler.startTimer("CameraThread.takePicture_Start");

                        capturing = true;
                        mPhotoCaptureHandler.addEventHandler(IPhotoCaptureHandler.EVENT_POSTVIEW_RECEIVED, mPostviewReceivedHandler);
                        mPhotoCaptureHandler.addEventHandler(IPhotoCaptureHandler.EVENT_JPEG_RECEIVED, mJpegReceivedHandler);
                        break;
                    }
                }

                if(!capturing)
                {
                    LOG.V("CameraThread", "takePictureInternal() - Use default taking picture process");
                    mPhotoCaptureHandler = null;
                    takePicture();
                }

                //Raise event
                if(takingPictureState.checkValueEquality(TakingPictureState.TakingPicture))
                {
                    captureStartedEvent.raise(this, new CaptureEventArgs(captureHandle));
                }
                else
                {
                    // When the state is no longer TakingPicture no started event is raised and the
                    // handler reference is dropped.
                    LOG.W("CameraThread", "takePictureInternal() - takingPictureState is " + takingPictureState);
                    mPhotoCaptureHandler = null;
                }
            }
            catch (Throwable e) {
                // Any failure returns to Ready with preview allowed and reports Unknown.
                LOG.E("CameraThread", "takePictureInternal() - Cannot take picture", e);

                mCanStartPreview = true;
                mPhotoCaptureHandler = null;

                mCurrentPhotoCaptureHandle = null;
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);

                raiseCaptureFailedEvent(captureHandle, CaptureFailedReason.Unknown);
            }
        }

        //[---------------------------------------------------------------------------------------------------------]
        LOG.W("CameraThread", "takePictureInternal() - End");
    }

    /**
     * Cross-thread calls post the cancel.
     */
    public void cancelTakingPicture() {
        LOG.V("CameraThread", "cancelTakingPicture() - start");
        if (Thread.currentThread() != this) {
            // Called from another thread
            this.invokeAsync(new CameraThread$41(this));
        } else {
            this.cancelTakingPictureInternal();
        }
        LOG.V("CameraThread", "cancelTakingPicture() - end");
    }

    /**
     * Marks the cancel event as needed, then cancels through the capture handler, ending the
     * capture when it agrees, or on the driver path stops the JPEG timer, cancels the driver
     * capture and runs the JPEG handler in cancel mode, which skips saving and calls
     * endTakePicture unless a RAW save is pending.
     */
    final void cancelTakingPictureInternal() {
        LOG.V("CameraThread", "cancelTakingPictureInternal() - start");
        if (this.mCurrentPhotoCaptureHandle == null) {
            LOG.V("CameraThread", "cancelTakingPictureInternal() - mCurrentPhotoCaptureHandle is null");
            return;
        }

        this.mIsCaptureCanceledEventNeeded = true;
        IPhotoCaptureHandler photoCaptureHandler = this.mPhotoCaptureHandler;
        if (photoCaptureHandler != null) {
            try {
                if (photoCaptureHandler.cancelTakingPicture(this.mCurrentPhotoCaptureHandle, this.mCamController)) {
                    LOG.V("CameraThread", "cancelTakingPictureInternal() - cancel success");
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

        mTakePictureStartProfTimer = null;
        LOG.V("CameraThread", "cancelTakingPictureInternal() - end");
    }

    /**
     * Continues a capture waiting for pre-capture focus, only with continuous AF, a matching focus
     * handle, BeforeCapture mode, state Starting and a current handle; a cancelled focus still
     * takes the picture.
     */
    final void onAutoFocusCanceled(AutoFocusEventArgs e) {
        if (this.isContinuousAFSupported.getValue()) {
            if (e.handle == mPreCaptureAFHandle) {
                mPreCaptureAFHandle = null;
                if ((e.focusMode == AutoFocusMode.BeforeCapture) && this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
                    if (this.mCurrentPhotoCaptureHandle != null) {
                        LOG.V("CameraThread", "onAutoFocusCanceled() - Take picture");

                        mAutoFocusStartProfTimer = null;

                        this.takePictureInternal(this.mCurrentPhotoCaptureHandle, false, true);
                    }
                }
            }
        }
    }

    /**
     * Same continuation after a finished focus; the focus areas are recorded for the next capture
     * even when the handle does not match, as long as continuous AF is supported.
     */
    final void onAutoFocusFinished(AutoFocusEventArgs e) {
        if (this.isContinuousAFSupported.getValue()) {
            m_LatestFocusAreas = e.focusAreas;
            if (e.handle == mPreCaptureAFHandle) {
                mPreCaptureAFHandle = null;
                if ((e.focusMode == AutoFocusMode.BeforeCapture) && this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
                    if (this.mCurrentPhotoCaptureHandle != null) {
                        LOG.V("CameraThread", "onAutoFocusFinished() - Take picture");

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
     * Must run on this thread; each returned handle keeps pre-capture focus off until it is passed
     * to enablePreCaptureAutoFocus.
     */
    public final Handle disablePreCaptureAutoFocus() {
        this.threadAccessCheck();
        SessionHandle ret = new SessionHandle("DisablePreCaptureAF");
        this.mPreCaptureAFDisableHandles.add(ret);
        LOG.V("CameraThread", "disablePreCaptureAutoFocus() - Handle : ", ret, ", handle count : ", this.mPreCaptureAFDisableHandles.size());
        return ret;
    }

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
     * Reacts to a driver callback that never came, by configured policy: Ignore only logs;
     * RecoverSilently fails a picture in TakingPicture with DriverFail, shows a toast, clears both
     * pending flags and exits or closes the camera; ThrowException throws out of the loop, which
     * ends the camera thread.
     */
    public final void handleCommonCallbackTimeout(String callbackName) {
        this.threadAccessCheck();
        this.mCameraActivity.invokeAsync(new CameraThread$42(this));
        LOG.E("CameraThread", "handleCommonCallbackTimeout() - Call-back '" + callbackName + "' timeout");
        switch (FeatureConfig.getDriverCallbackTimeoutHandlingPolicy()) {
        case Ignore:
            LOG.W("CameraThread", "handleCommonCallbackTimeout() - Ignore");
            break;

        case RecoverSilently:
            if (this.mCamController != null) {
                boolean isTakingPicture = this.takingPictureState.isValueEquals(TakingPictureState.TakingPicture);
                if (isTakingPicture) {
                    LOG.W("CameraThread", "handleCommonCallbackTimeout() - Cancel taking picture");
                    CaptureHandle handle = this.mCurrentPhotoCaptureHandle;
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
                    if (handle != null) {
                        this.mCanStartPreview = true;
                        this.mCurrentPhotoCaptureHandle = null;
                        this.captureFailedEvent.raise(this, new CaptureEventArgs(handle, CaptureFailedReason.DriverFail));
                    } else {
                        LOG.E("CameraThread", "handleCommonCallbackTimeout() - No photo capture handle");
                    }
                }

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
                // A pending exit is carried out; otherwise the camera is closed.
                synchronized (this) {
                    isExitPending = this.mPendingExit;
                    this.mPendingExit = false;
                    this.mPendingCloseCamera = false;
                }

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
     * Returns the handle, or null when posting from another thread fails.
     */
    public final Handle enable3DPreview() {
        SessionHandle ret = new SessionHandle("3DPreview");
        LOG.W("CameraThread", "enable3DPreview() - Create handle : " + ret);

        if (Thread.currentThread() != this) {
            // Called from another thread
            LOG.V("CameraThread", "enable3DPreview() - Called from another thread");
            final Handle handle = ret;
            if (!this.invokeAsync(new CameraThread$43(this, handle))) {
                LOG.E("CameraThread", "enable3DPreview() - Fail to perform cross-thread operation");
                ret = null;
            }
        } else {
            this.enable3DPreview(ret);
        }

        return ret;
    }

    /**
     * The first handle invalidates parameters so the next start binds a texture target; later
     * handles only add to the count.
     */
    final void enable3DPreview(Handle handle) {
        LOG.W("CameraThread", "enable3DPreview() - Handle : " + handle);
        this.mEnable3DPreviewHandles.add(handle);
        if (this.mEnable3DPreviewHandles.size() == 1) {
            this.invalidateCameraParameters();
        }
    }

    /**
     * Removing the last handle invalidates parameters again; an unknown handle is only logged.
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
            if (!this.invokeAsync(new CameraThread$44(this, _handle))) {
                LOG.E("CameraThread", "disable3DPreview() - Fail to perform cross-thread operation");
            }
        } else {
            boolean result = this.mEnable3DPreviewHandles.remove(handle);
            if (!result) {
                LOG.W("CameraThread", "disable3DPreview() - Invalid handle");
            } else {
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
     * Cross-thread calls post the change and return without waiting for it.
     */
    public final void setIsVideoPauseSupported(boolean value) {
        if (Thread.currentThread() != this) {
            // Will not wait for call-back.
            LOG.V("CameraThread", "setIsVideoPauseSupported() - Called from another thread");
            final boolean _value = value;
            if (!this.invokeAsync(new CameraThread$45(this, _value))) {
                LOG.E("CameraThread", "setIsVideoPauseSupported() - Fail to perform cross-thread operation");
            }
        } else {
            this.isVideoPauseSupported.setValue(this.mPropertyOwnerKey, value);
        }
    }

    //-------------------------------------------------
    // Methods implement IBaseObject
    //-------------------------------------------------

    @Override
    public <TEventArgs extends com.htc.camera.base.EventArgs> void addEventHandler(
            EventKey<TEventArgs> key, com.htc.camera.base.EventHandler<? super TEventArgs> handler) {
        // mBaseObjectProxy exists only after run() starts; this and the other IBaseObject mutators
        // throw until then.
        if (this.mBaseObjectProxy == null) {
            throw new RuntimeException("cross-thread access");
        }
        this.mBaseObjectProxy.addEventHandler(key, handler);
    }

    @Override
    public <TEventArgs extends com.htc.camera.base.EventArgs> void removeEventHandler(
            EventKey<TEventArgs> key, com.htc.camera.base.EventHandler<? super TEventArgs> handler) {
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
        // Before run() builds the proxy, reads return the key's default, for example
        // IStorage.INVALID for PROPERTY_STORAGE.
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
        // Writes keys that outside callers cannot set through setProperty; needs the proxy created
        // in run().
        return this.mBaseObjectProxy.setReadOnlyProperty(key, value);
    }

    final <TEventArgs extends com.htc.camera.base.EventArgs> void raiseEvent(EventKey<TEventArgs> key, TEventArgs e) {
        this.mBaseObjectProxy.raiseEvent(key, e);
    }

    /**
     * Closes and forgets the descriptor; a close error is only logged.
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

    public void disguardTakePictureTimer() {
        mTakePictureStartProfTimer = null;
    }


    /**
     * Every recorder error stops the current recording with the stop sound and shows a toast; for
     * an unknown error with extra -1017, the toast is chosen by the persist.sys.sdcard_ecryptfs
     * system property.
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

    /**
     * Driver error 976 only marks preview stopped; server died (100), unknown (1) and any other
     * error finish the activity and cancel a picture that a component is taking.
     */
    private final class ErrorCallback implements CameraController.ErrorCallback {

        @Override
        public void onError(int error, CameraController controller) {
            LOG.E("CameraThread", "got ErrorCallback !!!");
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

        /**
         * Holds the thread until release(); after that, each message is dropped with a log.
         */
        private CameraThread m_CameraThread;

        public MainHandler(CameraThread cameraThread) {
            this.m_CameraThread = cameraThread;
        }

        public void release() {
            this.m_CameraThread = null;
        }

        /**
         * Routes message codes to the internal methods on this thread; 10100 runs a posted
         * Runnable and unknown codes are ignored.
         */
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
                // arg1 carries the flags given to openCamera.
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
            case MSG_START_PREVIEW:
            {
                Handle handle = (Handle) msg.obj;
                m_CameraThread.startPreviewDirectlyInternal(handle);
                break;
            }
            case MSG_CLOSE_CAMERA:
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
                // args[1] is true for the posted second pass, which startVideoRecordingInternal
                // receives as isFromMMS.
                boolean isAsync = (Boolean)args[1];
                m_CameraThread.startVideoRecordingInternal(handle, isAsync);
                break;
            }
            case 10046:
            {
                Object[] args = (Object[]) msg.obj;
                CaptureHandle handle = (CaptureHandle) args[0];
                // The three values are the handle, playShutter and delayed flags packed by
                // stopVideoRecordingInternal.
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
                // Re-enters changeZoom on this thread, which takes its synchronous branch.
                m_CameraThread.changeZoom(value);
                break;
            }
            case 10050:
            {
                UIRotation rotation = (UIRotation) msg.obj;
                m_CameraThread.setCaptureRotationInternal(rotation);
                break;
            }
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

}
