package com.htc.camera;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.actionscreen.ActionScreenCloseReason;
import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.IBatteryTemperatureManager;
import com.htc.camera.component.ICountDownTimer;
import com.htc.camera.component.UIComponentFactory;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.data.PropertySetter;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.Size;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.StorageState;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.sina.GifModeController;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.util.HtcCommonUtil;
import java.util.ArrayList;
import java.util.List;

public abstract class HTCCamera extends Activity implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentHost, CameraActivityHost,
        com.htc.camera.property.PropertyChangedListener {
    private final class FocusBoundsHandle extends CloseableHandle {
        public Rect bounds;

        @Override
        protected void onClose(int reason) {
            // Closing a bounds handle hands it back so the available focus bounds can be restored
            // from the handles still open; a caller that never closes its handle keeps its bounds
            // in effect.
            restoreAvailableFocusBounds(this);
        }

        protected FocusBoundsHandle() {
            super(null);
        }
    }

    static Integer NAVIGATION_BAR_TRANSIENT;
    /**
     * Delay in milliseconds, 30000 ms or 30 seconds. It is a mutable static, so a change affects
     * every instance of this activity.
     */
    public static int SCREEN_DELAY_SIGHTSEEING = 30000;
    /**
     * Preview state starts as STOPPED, so listeners see a stopped preview until the state is first
     * changed.
     */
    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey(
            "CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    public static final PropertyKey<Integer> PROPERTY_CONFIGURATION_ORIENTATION = new PropertyKey(
            "ConfigurationOrientation", Integer.class, HTCCamera.class, Integer.valueOf(0));
    public static final PropertyKey<Boolean> PROPERTY_HAS_SELF_TIMER = new PropertyKey(
            "HasSelfTimer", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    /**
     * Unlike most keys here, this one passes an extra integer flag before its default, and its
     * default is DIRECT rather than a plain false or zero.
     */
    public static final PropertyKey<InitialCameraOpenPolicy> PROPERTY_INITIAL_CAMERA_OPEN_POLICY = new PropertyKey(
            "InitialCameraOpenPolicy", InitialCameraOpenPolicy.class, HTCCamera.class, 1, InitialCameraOpenPolicy.DIRECT);
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_OPEN = new PropertyKey(
            "IsCameraOpen", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey(
            "IsCameraThreadRunning", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_STARTED = new PropertyKey(
            "IsCameraThreadStarted", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_CAPTURE_UI_LOADED = new PropertyKey(
            "IsCaptureUILoaded", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED = new PropertyKey(
            "IsNormalComponentsInitialized", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_REALTIME_COMPONENTS_CREATED = new PropertyKey(
            "IsRealtimeComponentsCreated", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_TOUCH_ON_SCREEN = new PropertyKey(
            "IsTouchOnScreen", Boolean.class, HTCCamera.class, Boolean.valueOf(false));
    public static final PropertyKey<Duration> PROPERTY_SELF_TIMER_INTERVAL = new PropertyKey(
            "SelfTimerInterval", Duration.class, HTCCamera.class, Duration.ZERO);
    /**
     * Settings has no default value, so readers must expect null until settings are assigned. It
     * also passes an extra integer flag before the default.
     */
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey(
            "Settings", CameraSettings.class, HTCCamera.class, 2, null);
    /**
     * Storage starts as IStorage.INVALID rather than null, so code can compare against that
     * sentinel instead of checking for null.
     */
    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey(
            "Storage", IStorage.class, HTCCamera.class, IStorage.INVALID);
    public static final EventKey<EventArgs> EVENT_ACTIVATED = new EventKey(
            "Activated", EventArgs.class, HTCCamera.class);
    public static final EventKey<FocusEventArgs> EVENT_AUTO_FOCUS_STARTING = new EventKey(
            "AutoFocusStarting", FocusEventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_DEACTIVATED = new EventKey(
            "Deactivated", EventArgs.class, HTCCamera.class);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVE_FAILED = new EventKey(
            "MediaSaveFailed", MediaSaveEventArgs.class, HTCCamera.class);
    public static final EventKey<MediaSaveEventArgs> EVENT_MEDIA_SAVED = new EventKey(
            "MediaSaved", MediaSaveEventArgs.class, HTCCamera.class);
    public static final EventKey<IntentEventArgs> EVENT_NEW_INTENT = new EventKey(
            "NewIntent", IntentEventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_PAUSING = new EventKey(
            "Pausing", EventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_RESUMING = new EventKey(
            "Resuming", EventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_SELF_FINISHING = new EventKey(
            "SelfFinishing", EventArgs.class, HTCCamera.class);
    public static final EventKey<EventArgs> EVENT_STOPPING = new EventKey(
            "Stopping", EventArgs.class, HTCCamera.class);
    /**
     * Diagonal of the display in pixels from the fixed screen size, computed once at class load.
     * For a 1080 by 1920 screen this is sqrt(1080² + 1920²), about 2202.9.
     */
    private static final double SCREEN_DIAGONAL_LENGTH = Math.sqrt(DisplayDevice.SCREEN_WIDTH * DisplayDevice.SCREEN_WIDTH + DisplayDevice.SCREEN_HEIGHT * DisplayDevice.SCREEN_HEIGHT);
    /**
     * Static, so this flag outlives a single activity instance and is shared by every instance in
     * the process.
     */
    private static boolean mIsSelfPortraitTask = false;
    /**
     * Public mutable static, so any class can set it and the value carries across instances.
     */
    public static boolean bFocusFromPress = false;
    /**
     * Static and package-visible, so it survives recreation of the activity within the same
     * process.
     */
    static boolean mIsThemeChanged = false;
    boolean mActionPerformedOnPreviewSurfaceCreated;
    private ActionScreen mActionScreen;
    /**
     * The counters below are reference counts rather than flags, so each increment needs a
     * matching decrement. A missed decrement leaves the feature disabled, and an extra one makes
     * the count go negative.
     */
    private int mActionScreenDisableCounter;
    IAudioManager mAudioManager;
    private IAutoFocusController mAutoFocusController;
    private Handle mAutoFocusingBlockHandle;
    private int mBaseZoom;
    private BasicPermissionAction mBasicPermissionAction;
    private IBatteryTemperatureManager mBatteryTempManager;
    private IBubbleToastManager mBubbleToastManager;
    private ICameraMenuUI mCameraMenuUI;
    private boolean mCanGSensorEnabled;
    private ICaptureModeManager mCaptureModeManager;
    CaptureUIBlockManager mCaptureUIBlockManager;
    private ViewGroup mCaptureUiContainer;
    private Handle mChangingModeHandle;
    private UIComponentFactory mComponentFactory;
    UIComponentManager mComponentManager;
    private Handle mContiAFDisableHandle;
    Handle mCountDownEndSoundHandle;
    Handle mCountDownSoundHandle;
    Handle mCountDownSoundMiddleHandle;
    private ICountDownTimer mCountDownTimer;
    private Handle mCountDownTimerHandle;
    Handle mCountDownZeroSoundHandle;
    private Handle mCurrentFocusHandle;
    CaptureHandle mCurrentPhotoCaptureHandle;
    CaptureHandle mCurrentVideoCaptureHandle;
    private IEffectControlUI mEffectControlUI;
    private IEffectManager mEffectManager;
    /**
     * Open focus bounds handles. The effective bounds are restored from this list whenever one
     * handle is closed.
     */
    private HandleList<FocusBoundsHandle> mFocusBoundsHandles;
    private Handle mFocusingSoundHandle;
    private ViewGroup mFullScreenCaptureUiContainer;
    int mGSensorUsageCounter;
    private GifModeController mGifModeController;
    boolean mHasAudioFocusForSelfTimer;
    private boolean mHasAudioFocusForVideo;
    private float mInitSpan;
    private Intent mIntentBackup;
    private boolean mIsCaptureUIInflated;
    private boolean mIsCaptureUiInitialized;
    private boolean mIsFirstInstance;
    private boolean mIsOnResumeCompleted;
    private boolean mIsRecordingInPhotoMode;
    private boolean mIsStorageSlotLocked;
    private boolean mIsTouchFaceFocus;
    boolean mIsTouchingNavigationBarStub;
    private long mLastTouchDownTime;
    private LocationPermissionAction mLocationPermissionAction;
    private Thread mMainThread;
    private IManualCaptureController mManualCaptureController;
    private MediaProviderPermissionAction mMediaProviderPermissionAction;
    private ViewGroup mNavigationBarStub;
    private IObjectTracker mObjectTracker;
    /**
     * The profiling timer handles are volatile because they are read and written from more than
     * one thread.
     */
    private volatile Handle mOnCreateProfTimer;
    private volatile Handle mOnNewIntentProfTimer;
    private volatile Handle mOnPreviewSurfaceCreatedProfTimer;
    private IPanoramaPlusController mPanoramaPlusController;
    private Handle mPauseVideoBubbleToastHandle;
    private Long mPendingTakingPictureStartTime;
    private Handle mPermissionBlockUIHandle;
    private int mPopupBubbleCount;
    private SessionHandle mPreparedActionScreenSessionHandle;
    Handle mRecordingBlockHandle;
    private Handle mRecordingLockHandle;
    View mRootLayout;
    private IRotateDialogManager mRotateDialogManager;
    IUIRotationManager mRotationManager;
    private ScaleGestureDetector mScaleDetector;
    private RotateRelativeLayout mScreensaveTextContainer;
    private int mSelfTimerDisableCounter;
    private int mSensorFocusDisabledCounter;
    SensorManager mSensorManager;
    private ISettingsManager mSettingsManager;
    private TaskQueueComponent mSharedBackgroundWorker;
    private CameraStartMode mStartMode;
    private Handle mStartingPreviewBlockHandle;
    private int mStartingPreviewFailureCount;
    private Handle mStartingPreviewHandle;
    private IStorageManager mStorageManager;
    private SlidingControlComponent mSwitchCameraSlidingUI;
    private Handle mSwitchingModeBlockHandle;
    private volatile Handle mTakePictureEndProfTimer;
    private volatile Handle mTakePictureStartProfTimer;
    Handle mTakingPictureBlockHandle;
    Handle mTakingPictureLockHandle;
    private ThumbnailImageProvider mThumbnailImagePool;
    private int mTouchFocusDisabledCounter;
    private IUFocusController mUFocusController;
    private volatile Handle mUIReadyEndProfTimer;
    private volatile Handle mUIReadyStartProfTimer;
    private IViewfinder mViewfinder;
    private IZoeController mZoeController;
    private int mZoomLockCounter;
    private Handle m_AecLockHandle;
    private Handle m_FocusLockHandle;
    private DynamicPropertyChangedListener<Duration> m_FrontSelfTimerIntervalListener;
    private DynamicPropertyChangedListener<Duration> m_MainSelfTimerIntervalListener;
    private boolean m_NeedTapCapture;
    private PointF m_TouchCaptureFingerDownPoint;
    private boolean mHTCCameraHasAllPermission = false;
    private boolean mCheckingPermission = false;
    boolean mCheckingPermissionAgain = false;
    private boolean mCheckingMMPermission = false;
    private boolean mReceiveNewIntent = false;
    /**
     * Lock objects guarding the permission-check flags below. The general permission check and the
     * MM permission check use separate locks, so the two checks do not block each other.
     */
    private Object mPermissionCheckLock = new Object();
    private Object mMMPPermissionCheckLock = new Object();
    /**
     * List of permission actions, created empty at construction time.
     */
    private ArrayList<PermissionAction> mPermissionActionList = new ArrayList();
    /**
     * Per-instance delay in milliseconds, 120000 ms or two minutes. It is four times the
     * sightseeing delay above.
     */
    public int SCREEN_DELAY = 120000;
    /**
     * Interval in milliseconds between recording-time updates, 1000 ms or once per second.
     */
    private long mUpdateCountDuration = 1000L;
    /**
     * Starts true, so the initial camera open is allowed unless something turns it off.
     */
    private boolean mIsInitialCameraOpenEnabled = true;
    /**
     * Stays null until a camera thread is created, so readers must check for null.
     */
    CameraThread mCameraThread = null;
    /**
     * Shared setter built around this activity, used for the properties this class exposes as
     * read-only.
     */
    private final PropertySetter<?> mReadOnlyPropertySetter = new ReadOnlyPropertySetter(this);
    /**
     * The activity begins in the launching state and counts the next preview as its first one;
     * both flags start true.
     */
    private boolean mIsLaunching = true;
    private boolean mIsFirstPreviewStarted = true;
    /**
     * A single session handle is created per activity instance when the object is constructed.
     */
    private SessionHandle mSessionHandle = new SessionHandle();
    /**
     * Owner token used when setting the properties owned by this class. Only code holding this
     * object can set them, so it must not be handed out.
     */
    final Object mPropertyOwnerKey = new Object();
    /**
     * Runnables and handlers are created once per instance and reused, so the same object can be
     * posted and later removed from a handler queue.
     */
    private final Runnable mCloseActionScreenRunnable = new CloseActionScreenAction(this);
    final Runnable mResetForceHideNavigationRunnable = new ResetForceHideNavigationAction(this);
    private final Runnable mStartAccelerometerRunnable = new StartAccelerometerAction(this);
    private final Runnable mStopAccelerometerRunnable = new StopAccelerometerAction(this);
    private final Runnable mUpdateRecordingTimeRunnable = new UpdateRecordingTimeAction(this);
    private final EventHandler<ExceptionEventArgs> mUnhandledExceptionHandler = new UnhandledExceptionAction(this);
    private final EventHandler<EventArgs> mUpdateThemeIDHandler = new UpdateThemeIdAction(this);
    public final Property<float[]> accelerometerValues;
    public final Property<ActionScreenCloseReason> actionScreenCloseReason;
    public final Property<UIState> actionScreenState;
    public final Property<AutoDetectedScene> autoDetectedScene;
    public final Property<CameraMode> cameraMode;
    public final Property<CameraType> cameraType;
    public final Property<EffectBase> currentEffect;
    public final Property<EffectBase> currentScene;
    public final Property<Integer> deviceOrientation;
    public final Property<UIState> effectPanelState;
    public final Property<Long> elapsedRecordingSeconds;
    public final Property<AutoFocusMode> focusMode;
    public final Property<Boolean> hasAutoFocus;
    public final Property<Boolean> hasDialog;
    public final Property<Boolean> hasPopupBubble;
    public final Property<Boolean> isAccelerometerStarted;
    public final Property<Boolean> isActivityPaused;
    public final Property<Boolean> isActivityPausing;
    public final Property<Boolean> isAutoFocusing;
    /**
     * Deprecated. The value is also tracked through PROPERTY_IS_CAMERA_THREAD_RUNNING, so new code
     * should use that key instead.
     */
    @Deprecated
    public final Property<Boolean> isCameraThreadRunning;
    public final Property<Boolean> isCaptureDisabled;
    public final Property<Boolean> isCaptureUIBlocked;
    public final Property<Boolean> isCaptureUIOpen;
    public final Property<Boolean> isCoverClosed;
    public final Property<Boolean> isLaunching;
    public final Property<Boolean> isPhotoCaptureButtonPressed;
    /**
     * Deprecated. Prefer PROPERTY_CAMERA_PREVIEW_STATE and isFirstPreviewFrameReceived for the
     * preview state.
     */
    @Deprecated
    public final Property<Boolean> isPreviewStarted;
    public final Property<Boolean> isFirstPreviewFrameReceived;
    @Deprecated
    public final Property<Boolean> isPreviewStarting;
    public final Property<Boolean> isQuickLaunchState;
    public final Property<Boolean> isRemainingCounterVisible;
    public final Property<Boolean> isResettingToDefault;
    public final Property<Boolean> isRotationLocked;
    public final Property<Boolean> isSelfTimerDisabled;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<Boolean> isSuspendInSightSeeing;
    public final Property<Boolean> isSwitchingCamera;
    public final Property<Boolean> isSwitchingCameraMode;
    public final Property<Boolean> isVideoCaptureButtonPressed;
    public final Property<Boolean> isVideoPauseSupported;
    public final Property<Boolean> isZoomLocked;
    public final Property<String> lastTakingPictureTriggerSource;
    public final Property<Size> previewSize;
    public final Property<RecordingState> recordingState;
    public final Property<UIRotation> rotation;
    public final Property<UIState> settingsMenuState;
    public final Property<StorageState> storageState;
    public final Property<Boolean> isContinuousAFSupported;
    public final Property<TakingPictureState> takingPictureState;
    public final Property<Range<Integer>> zoomRange;
    public final Property<Integer> zoomValue;
    public final Property<Boolean> MediaProviderPermisionGranted;
    public final Event<com.htc.camera.event.EventArgs> autoFocusCanceledEvent;
    public final Event<com.htc.camera.event.EventArgs> deletingLatestMediaEvent;
    /**
     * The field name keeps its spelling as it stands, so references must use "Commend" exactly.
     */
    public final Event<ExternalCommandEventArgs> externalCommendReceivedEvent;
    public final Event<com.htc.camera.event.EventArgs> flashButtonClickedEvent;
    public final Event<KeyEventArgs> keyDownEvent;
    public final Event<KeyEventArgs> keyUpEvent;
    public final Event<MediaEventArgs> mediaDeletedEvent;
    public final Event<com.htc.camera.event.EventArgs> mediaScannerFinishedEvent;
    public final Event<com.htc.camera.event.EventArgs> mediaScannerStartedEvent;
    public final Event<com.htc.camera.event.EventArgs> popupOpeningEvent;
    public final Event<MotionEventArgs> popupOutsideTouchEvent;
    public final Event<QueryEventArgs<String>> queryConfirmDeletingMediaMessageEvent;
    public final Event<QueryEventArgs<List<MediaInfo>>> queryMediaToSetAsEvent;
    public final Event<QueryEventArgs<List<MediaInfo>>> queryMediaToShareEvent;
    public final Event<OneValueEventArgs<Resolution>> resolutionSelectedEvent;
    public final Event<com.htc.camera.event.EventArgs> restartingCameraEvent;
    public final Event<OneValueEventArgs<Integer>> selfTimerCountDownEvent;
    public final Event<CaptureEventArgs> shutterEvent;
    public final Event<OneValueEventArgs<CameraType>> switchingCameraEvent;
    public final Event<OneValueEventArgs<CameraMode>> switchingCameraModeEvent;
    public final Event<com.htc.camera.event.EventArgs> switchingCameraSlidingEvent;
    public final Event<MotionEventArgs> touchPreviewEvent;
    /**
     * Ratio applied to finger movement during touch capture. It is final and assigned once per
     * instance; movement beyond this ratio cancels the touch capture.
     */
    private final double TOUCH_CAPTURE_CANCEL_MOVEMENT_RATIO;
    private List<Handle> mDisableFastShotToShotHandles;
    private View mScreensave;
    private TextView mScreensaveText;
    private boolean mIdle;
    private boolean mIsPinchZoomed;
    private boolean mIsSipExist;
    private boolean mEnableSensorFocus;
    private boolean mCloseTouchEvent;
    private boolean mNeed_doOnResume;
    private boolean mNeed_unregisterReceiver;
    private boolean mActivityOnPause;
    private boolean mIsUIReady;
    public int mFocusingState;
    private boolean mIsTouchScreen;
    /**
     * The point object is final, so it is reused and updated in place rather than replaced.
     */
    private final Point mLastTouchFocusPoint;
    private IntentManager mIntentManager;
    MainHandler mUIHandler;
    private boolean mIsBackQuit;
    private boolean mBlockPowerWarning;
    private boolean mIsPowerWarning;
    boolean m_CancelFocusFromTouch;
    boolean m_NeedTriggerRecord;
    private boolean mStart;
    private boolean mFocused;
    private boolean mResume;
    private boolean mForceHideKeyguard;
    private StopWatch mRecordingTimer;
    private float mHtcFontscale;
    final SensorEventListener mGSensorListener;
    HtcCommonUtil.b mThemeChangeObserver;
    Dialog m_MultiuWindowAlertDialog;
    private final Runnable mInitializeCaptureUIRunnable;
    private final BroadcastReceiver mEAccessReceiver;
    private final BroadcastReceiver mDotMatrixReceiver;
    private final BroadcastReceiver mPartitonReceiver;
    private final BroadcastReceiver mControlIntentReceiver;
    /**
     * Show requests for the navigation bar and the status bar are held as handle lists, so each
     * bar stays shown while any handle is still open.
     */
    final ArrayList<Handle> mShowNavigationBarHandles;
    private final ArrayList<Handle> mShowStatusBarHandles;
    /**
     * Capture disable requests are handle based: capture stays disabled while any handle in this
     * list is open.
     */
    private final ArrayList<Handle> mCaptureDisableHandles;
    private boolean m_bSupportSetNavRotation;
    private boolean m_bEnableNavBarRotate;
    private ThreadMonitor mThreadMonitor;
    /**
     * Proxy created for this activity to stand in as its base object.
     */
    final BaseObjectProxy mBaseObjectProxy;
}
