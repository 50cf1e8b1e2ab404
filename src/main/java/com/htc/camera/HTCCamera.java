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
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.htc.camera.autotest.AutoTestISREntry;
import com.htc.camera.base.EventSource;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.component.CameraTelephonyManager;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.Profiler;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.event.EventMode;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.ThumbnailImagePool;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.sina.AlbumGifStarter;
import com.htc.camera.sina.GifGenerator;
import com.htc.camera.sina.GifModeScene;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.mediamanager.MediaManager;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.lib3.windowapi.HtcWrapWindowManager;
import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

public abstract class HTCCamera extends Activity implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentHost,
        com.htc.camera.property.PropertyChangedListener, AsyncInvoker {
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
    /** Extra of CameraPreferenceActivity's intent and result: the settings config it edits. */
    public static final String KEY_SETTING_CONFIG = "com.htc.camera.extra.SETTING_CONFIG";
    /** Request code of CameraPreferenceActivity, outside Global.REQUEST_CODE's ordinals. */
    public static final int REQUEST_CODE_CAMERA_SETTING = 103;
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
    CaptureUIBlocker mCaptureUIBlockManager;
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
    private final PropertySetter mReadOnlyPropertySetter = new ReadOnlyPropertySetter(this);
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
    private final Runnable mCloseActionScreenRunnable = new CloseActionScreenRunnable(this);
    final Runnable mResetForceHideNavigationRunnable = new ClearNavigationBarRunnable(this);
    private final Runnable mStartAccelerometerRunnable = new HTCCamera$4(this);
    private final Runnable mStopAccelerometerRunnable = new HTCCamera$5(this);
    private final Runnable mUpdateRecordingTimeRunnable = new HTCCamera$6(this);
    private final EventHandler<ExceptionEventArgs> mUnhandledExceptionHandler = new HTCCamera$7(this);
    private final EventHandler<EventArgs> mUpdateThemeIDHandler = new HTCCamera$8(this);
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

	public HTCCamera() {
		TOUCH_CAPTURE_CANCEL_MOVEMENT_RATIO = 0.07;
		mDisableFastShotToShotHandles = new ArrayList<>();
		mScreensave = null;
		mScreensaveText = null;
		mIdle = false;
		mIsPinchZoomed = false;
		mIsSipExist = false;
		mEnableSensorFocus = false;
		mCloseTouchEvent = false;
		mNeed_doOnResume = false;
		mNeed_unregisterReceiver = false;
		mActivityOnPause = false;
		mIsUIReady = false;
		mFocusingState = 1;
		mIsTouchScreen = false;
		mLastTouchFocusPoint = new Point();
		mIntentManager = null;
		mUIHandler = null;
		mIsBackQuit = false;
		mBlockPowerWarning = false;
		mIsPowerWarning = false;
		m_CancelFocusFromTouch = false;
		m_NeedTriggerRecord = false;
		mStart = false;
		mFocused = false;
		mResume = false;
		mForceHideKeyguard = false;
		mRecordingTimer = new StopWatch();
		mHtcFontscale = 0.0F;
		mGSensorListener = new HTCCamera$9(this);
		mThemeChangeObserver = new ThemeChangeListener(this);
		m_MultiuWindowAlertDialog = null;
		mInitializeCaptureUIRunnable = new InitializeCaptureUIRunnable(this);
		mEAccessReceiver = new EasyAccessReceiver(this);
		mDotMatrixReceiver = new CoverClosedReceiver(this);
		mPartitonReceiver = new PartitionReceiver(this);
		mControlIntentReceiver = new ControlIntentReceiver(this);
		mShowNavigationBarHandles = new ArrayList<>();
		mShowStatusBarHandles = new ArrayList<>();
		mCaptureDisableHandles = new ArrayList<>();
		m_bSupportSetNavRotation = true;
		m_bEnableNavBarRotate = false;
		LOG.W("HTCCamera", "Constructor() - start");
		LOG.W("HTCCamera", "Constructor() - Check sensor+");
		// Sensor support is read before checkUnsupportedSensor runs. The comparison below depends
		// on these values being taken first; reading them afterwards would never detect a change.
		boolean isSupported = CameraType.Main.isSupported;
		boolean isSupported1 = CameraType.Front.isSupported;
		CameraType.Main.checkUnsupportedSensor();
		CameraType.Front.checkUnsupportedSensor();
		// Sensor support changed since last check, so cached sensor properties are stale
		if (CameraType.Main.isSupported != isSupported || CameraType.Front.isSupported != isSupported1) {
			LOG.W("HTCCamera", "Constructor() - sensor changed");
			FeatureConfig.cleanSensorRelatedProperty();
		}
		LOG.W("HTCCamera", "Constructor() - Check sensor-");
		mThreadMonitor = new ThreadMonitor();
		mBaseObjectProxy = new BaseObjectProxy(this, "HTCCamera");
		// Property and event creation are timed separately, and the durations are logged in
		// milliseconds using the elapsed-realtime clock.
		long elapsedRealtime = SystemClock.elapsedRealtime();
		// Holds three accelerometer values and starts as a zeroed three-element array.
		accelerometerValues = new Property<float[]>("HTCCamera.AccelerometerValues", 3, mPropertyOwnerKey,
				new float[3]) {
		};
		actionScreenCloseReason = Property.createAsReadOnly("HTCCamera.ActionScreenCloseReason", mPropertyOwnerKey,
				ActionScreenCloseReason.Unknown);
		actionScreenState = Property.createAsReadOnly("HTCCamera.ActionScreenState", mPropertyOwnerKey, UIState.Closed);
		autoDetectedScene = Property.createAsReadOnly("HTCCamera.AutoDetectedScene", mPropertyOwnerKey,
				AutoDetectedScene.None);
		cameraMode = Property.createAsReadOnly("HTCCamera.CameraMode", mPropertyOwnerKey, CameraMode.Photo);
		// The initial camera type is Main whenever the main sensor is supported. Front is used
		// only when Main is not.
		if (CameraType.Main.isSupported) {
			cameraType = Property.createAsReadOnly("HTCCamera.CameraType", mPropertyOwnerKey, CameraType.Main);
		} else {
			cameraType = Property.createAsReadOnly("HTCCamera.CameraType", mPropertyOwnerKey, CameraType.Front);
		}
		// Effect, scene, trigger source, preview size and zoom range all start as null, so readers
		// must handle a null value.
		currentEffect = Property.create("HTCCamera.CurrentEffect", 1, mPropertyOwnerKey, null);
		currentScene = Property.create("HTCCamera.CurrentScene", 1, mPropertyOwnerKey, null);
		// Starts at -1 until a real device orientation is reported.
		deviceOrientation = Property.createAsReadOnly("HTCCamera.DeviceOrientation", mPropertyOwnerKey, -1);
		effectPanelState = Property.createAsReadOnly("HTCCamera.EffectPanelState", mPropertyOwnerKey, UIState.Closed);
		// Starts at -1 while no recording time has been counted.
		elapsedRecordingSeconds = Property.createAsReadOnly("HTCCamera.ElapsedRecordingSeconds", mPropertyOwnerKey, -1L);
		focusMode = Property.createAsReadOnly("HTCCamera.AutoFocusMode", mPropertyOwnerKey, AutoFocusMode.Sensor);
		hasAutoFocus = Property.createAsReadOnlyBoolean("HTCCamera.HasFocus", mPropertyOwnerKey);
		hasDialog = Property.createAsReadOnlyBoolean("HTCCamera.HasDialog", mPropertyOwnerKey);
		hasPopupBubble = Property.createAsReadOnlyBoolean("HTCCamera.HasPopupBubble", mPropertyOwnerKey);
		isAccelerometerStarted = Property.createAsReadOnlyBoolean("HTCCamera.IsAccelerometerStarted", mPropertyOwnerKey);
		// The activity is treated as paused from construction until the lifecycle sets this
		// property otherwise.
		isActivityPaused = Property.createAsReadOnlyBoolean("HTCCamera.IsActivityPaused", mPropertyOwnerKey, true);
		isActivityPausing = Property.createAsReadOnlyBoolean("HTCCamera.IsActivityPausing", mPropertyOwnerKey);
		isAutoFocusing = Property.createAsReadOnlyBoolean("HTCCamera.IsAutoFocusing", mPropertyOwnerKey);
		isCameraThreadRunning = Property.createAsReadOnlyBoolean("HTCCamera.IsCameraThreadRunning", mPropertyOwnerKey);
		isCaptureDisabled = Property.createAsReadOnlyBoolean("HTCCamera.IsCaptureDisabled", mPropertyOwnerKey);
		isCaptureUIBlocked = Property.createAsReadOnlyBoolean("HTCCamera.IsCaptureUIBlocked", mPropertyOwnerKey);
		isCaptureUIOpen = Property.createAsReadOnlyBoolean("HTCCamera.IsCaptureUIOpen", mPropertyOwnerKey);
		isCoverClosed = Property.createAsReadOnlyBoolean("HTCCamera.IsCoverClosed", mPropertyOwnerKey);
		// Launching and quick-launch state both start true.
		isLaunching = Property.createAsReadOnlyBoolean("HTCCamera.IsLaunching", mPropertyOwnerKey, true);
		isPhotoCaptureButtonPressed = Property.createAsReadOnlyBoolean("HTCCamera.IsPhotoCaptureButtonPressed",
				mPropertyOwnerKey);
		isPreviewStarted = Property.createAsReadOnlyBoolean("HTCCamera.IsPreviewStarted", mPropertyOwnerKey);
		isFirstPreviewFrameReceived = Property.createAsReadOnlyBoolean("HTCCamera.isFirstPreviewFrameReceived",
				mPropertyOwnerKey);
		isPreviewStarting = Property.createAsReadOnlyBoolean("HTCCamera.IsPreviewStarting", mPropertyOwnerKey);
		isQuickLaunchState = Property.createAsReadOnlyBoolean("HTCCamera.IsQuickLaunchState", mPropertyOwnerKey, true);
		isRemainingCounterVisible = Property.createAsReadOnlyBoolean("HTCCamera.IsRemainingCounterVisible",
				mPropertyOwnerKey);
		isResettingToDefault = Property.createAsReadOnlyBoolean("HTCCamera.IsResettingToDefault", mPropertyOwnerKey);
		isRotationLocked = Property.createAsReadOnlyBoolean("HTCCamera.IsRotationLocked", mPropertyOwnerKey);
		isSelfTimerDisabled = Property.createAsReadOnlyBoolean("HTCCamera.IsSelfTimerDisabled", mPropertyOwnerKey);
		isSelfTimerStarted = Property.createAsReadOnlyBoolean("HTCCamera.IsSelfTimerStarted", mPropertyOwnerKey);
		isSuspendInSightSeeing = Property.createAsReadOnlyBoolean("HTCCamera.IsSuspendInSightSeeing", mPropertyOwnerKey,
				false);
		isSwitchingCamera = Property.createAsReadOnlyBoolean("HTCCamera.IsSwitchingCamera", mPropertyOwnerKey);
		isSwitchingCameraMode = Property.createAsReadOnlyBoolean("HTCCamera.IsSwitchingCameraMode", mPropertyOwnerKey);
		isVideoCaptureButtonPressed = Property.createAsReadOnlyBoolean("HTCCamera.IsVideoCaptureButtonPressed",
				mPropertyOwnerKey);
		isVideoPauseSupported = Property.createAsReadOnlyBoolean("HTCCamera.IsVideoPauseSupported", mPropertyOwnerKey,
				true);
		isZoomLocked = Property.createAsReadOnlyBoolean("HTCCamera.IsZoomLocked", mPropertyOwnerKey);
		lastTakingPictureTriggerSource = Property.create("HTCCamera.LastTakingPictureTriggerSource", 1,
				mPropertyOwnerKey, null);
		previewSize = Property.create("HTCCamera.PreviewSize", 1, mPropertyOwnerKey, null);
		recordingState = Property.createAsReadOnly("HTCCamera.RecordingState", mPropertyOwnerKey,
				RecordingState.Preparing);
		rotation = Property.createAsReadOnly("HTCCamera.Rotation", mPropertyOwnerKey, UIRotation.SCREEN_ROTATION);
		settingsMenuState = Property.createAsReadOnly("HTCCamera.SettingsMenuState", mPropertyOwnerKey, UIState.Closed);
		storageState = Property.createAsReadOnly("HTCCamera.StorageState", mPropertyOwnerKey, StorageState.OK);
		isContinuousAFSupported = Property.createAsReadOnlyBoolean("HTCCamera.SupportCAF", mPropertyOwnerKey);
		takingPictureState = Property.createAsReadOnly("HTCCamera.TakingPictureState", mPropertyOwnerKey,
				TakingPictureState.Preparing);
		zoomRange = Property.create("HTCCamera.ZoomRange", 1, mPropertyOwnerKey, null);
		// Zoom starts at 0.
		zoomValue = Property.createAsReadOnly("HTCCamera.ZoomValue", mPropertyOwnerKey, 0);
		MediaProviderPermisionGranted = Property.createAsReadOnlyBoolean("HTCCamera.MediaProviderPermisionGranted",
				mPropertyOwnerKey);
		LOG.V("HTCCamera",
				"Constructor() - Create properties : " + (SystemClock.elapsedRealtime() - elapsedRealtime) + " ms");
		long elapsedRealtime1 = SystemClock.elapsedRealtime();
		autoFocusCanceledEvent = Event.create(this, "HTCCamera.AutoFocusCanceled");
		deletingLatestMediaEvent = Event.create(this, "HTCCamera.DeletingLatestMedia");
		// External commands and key down/up events use EventMode.SingleHandler. The other events
		// are created with the default mode.
		externalCommendReceivedEvent = Event.create(this, "HTCCamera.ExternalCommentReceived", EventMode.SingleHandler);
		flashButtonClickedEvent = Event.create(this, "HTCCamera.FlashButtonClicked");
		keyDownEvent = Event.create(this, "HTCCamera.KeyDown", EventMode.SingleHandler);
		keyUpEvent = Event.create(this, "HTCCamera.KeyUp", EventMode.SingleHandler);
		mediaDeletedEvent = new Event<>(this, "HTCCamera.MediaDeleted");
		mediaScannerFinishedEvent = Event.create(this, "HTCCamera.MediaScannerFinished");
		mediaScannerStartedEvent = Event.create(this, "HTCCamera.MediaScannerStarted");
		popupOpeningEvent = Event.create(this, "HTCCamera.PopupOpening");
		popupOutsideTouchEvent = Event.create(this, "HTCCamera.PopupOutsideTouched");
		queryConfirmDeletingMediaMessageEvent = Event.create(this, "HTCCamera.QueryConfirmDeletingMediaMessage");
		queryMediaToSetAsEvent = Event.create(this, "HTCCamera.QueryMediaToSetAs");
		queryMediaToShareEvent = Event.create(this, "HTCCamera.QueryMediaToShare");
		resolutionSelectedEvent = Event.create(this, "HTCCamera.ResolutionSelected");
		restartingCameraEvent = Event.create(this, "HTCCamera.RestartingCamera");
		selfTimerCountDownEvent = Event.create(this, "HTCCamera.SelfTimerCountDown");
		shutterEvent = Event.create(this, "HTCCamera.Shutter");
		switchingCameraEvent = Event.create(this, "HTCCamera.SwitchingCamera");
		switchingCameraModeEvent = Event.create(this, "HTCCamera.SwitchingCameraMode");
		switchingCameraSlidingEvent = Event.create(this, "HTCCamera.SwitchingCameraSliding");
		touchPreviewEvent = Event.create(this, "HTCCamera.TouchPreview");
		LOG.V("HTCCamera",
				"Constructor() - Create events : " + (SystemClock.elapsedRealtime() - elapsedRealtime1) + " ms");
		// Logging is turned on for the static property keys through the proxy, and for the listed
		// instance properties at level 4.
		mBaseObjectProxy.enablePropertyLogs(PROPERTY_CAMERA_PREVIEW_STATE, 1);
		mBaseObjectProxy.enablePropertyLogs(PROPERTY_CONFIGURATION_ORIENTATION, 1);
		mBaseObjectProxy.enablePropertyLogs(PROPERTY_INITIAL_CAMERA_OPEN_POLICY, 1);
		cameraMode.enableLogs(4);
		elapsedRecordingSeconds.enableLogs(4);
		isActivityPaused.enableLogs(4);
		isCaptureDisabled.enableLogs(4);
		isCaptureUIBlocked.enableLogs(4);
		isCaptureUIOpen.enableLogs(4);
		isCoverClosed.enableLogs(4);
		isPreviewStarted.enableLogs(4);
		isFirstPreviewFrameReceived.enableLogs(4);
		isPreviewStarting.enableLogs(4);
		isVideoPauseSupported.enableLogs(4);
		recordingState.enableLogs(4);
		rotation.enableLogs(4);
		takingPictureState.enableLogs(4);
		isSuspendInSightSeeing.enableLogs(4);
		MediaProviderPermisionGranted.enableLogs(4);
		// Logging is turned off for touch preview events only.
		touchPreviewEvent.disableLogs(3);
		LOG.W("HTCCamera", "Constructor() - end");
	}

	/**
	 * Completes the runtime permission flow. It pops the pending PermissionAction for this result,
	 * notifies it, and then either finishes activity startup or resumes the deferred intent and
	 * onResume_l once nothing is left pending.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LOG.V("HTCCamera", "onRequestPermissionsResult");
		// Only request codes 1 and 2 are routed through the pending permission actions. Any other
		// code goes straight to the base Activity handling.
		if(requestCode == 1 || requestCode == 2) {
			boolean granted = true;
			// The request counts as granted only if every entry is PERMISSION_GRANTED. One denial
			// is enough to fail the whole request. An empty grantResults array leaves granted
			// true.
			for(int granted_int : grantResults) {
				if(granted_int != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			LOG.V("HTCCamera", "onRequestPermissionsResult : requestCode = " + requestCode + " , granted = " + granted);
			// With no pending action there is nothing to resume, so the result is logged and
			// passed to the base Activity instead.
			if(mPermissionActionList.size() == 0) {
				LOG.E("HTCCamera", "onRequestPermissionsResult : mPermissionActionList.size() should not be zero!");
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
			if(granted) {
				// Pending actions are consumed in order from the head of the list. Each result
				// belongs to the oldest outstanding action. The action is removed before its
				// callback runs, so the callback and excuteAllPermissionActions see the shortened
				// list.
				PermissionAction action = mPermissionActionList.get(0);
				mPermissionActionList.remove(0);
				action.onPermissionGranted();
				excuteAllPermissionActions();
				// Startup or resume is replayed only when no actions remain queued. It also needs
				// either the all-permissions flag still clear or a check still in progress.
				// Otherwise a later, unrelated grant would run the lifecycle steps a second time.
				if(mPermissionActionList.size() == 0 && (!mHTCCameraHasAllPermission || mCheckingPermission)) {
					mHTCCameraHasAllPermission = true;
					// A null mMainThread means the normal create path never ran. In that case
					// onCreate_l, onStart and onResume are driven here, in that order.
					if(mMainThread == null) {
						onCreate_l();
						onStart();
						onResume();
					} else {
						// The checking flag is cleared under mPermissionCheckLock before the
						// deferred intent and resume run. Code that reads the flag under the same
						// lock then sees the check as finished.
						synchronized(mPermissionCheckLock) {
							mCheckingPermission = false;
						}
						// The intent held back during the permission check is replayed once and
						// then dropped, so a later resume does not deliver it again.
						if(mIntentBackup != null) {
							onNewIntent_l(mIntentBackup);
							mIntentBackup = null;
						}
						onResume_l();
					}
				}
			} else {
				// In the denied path, only the head action receives onPermissionDenied. The
				// remaining actions stay queued.
				if(mPermissionActionList.size() > 0) {
					PermissionAction action = mPermissionActionList.get(0);
					mPermissionActionList.remove(0);
					action.onPermissionDenied();
					// Denying a mandatory permission stops here. Nothing below creates or resumes
					// the activity, so it stays in its waiting state.
					if(!action.isMandatoryPermission()) {
						// After a non-mandatory denial, the remaining actions are run. Startup or
						// resume continues only when that call returns true.
						if(excuteAllPermissionActions()) {
							// Unlike the granted path, this branch checks only the all-permissions
							// flag, not mMainThread, to choose between the full create sequence
							// and a resume.
							if(!mHTCCameraHasAllPermission) {
								mHTCCameraHasAllPermission = true;
								onCreate_l();
								onStart();
								onResume();
							} else {
								synchronized(mPermissionCheckLock) {
									mCheckingPermission = false;
								}
								if(mIntentBackup != null) {
									onNewIntent_l(mIntentBackup);
									mIntentBackup = null;
								}
								onResume_l();
							}
						}
					}
				}
			}
		} else{	
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LOG.W("HTCCamera", "onCreate() - Start");
		mOnCreateProfTimer = Profiler.startTimer("HTCCamera.OnCreate");
		
		CameraApplication application = CameraApplication.current();
		
		mIsFirstInstance = application.notifyInstanceCreated(this);
		if (mIsFirstInstance)
		{
			Profiler.checkInterval(application.getOnCreateEndProfTimer(), mOnCreateProfTimer);
		}
		
		application.addEventHandler(CameraApplication.EVENT_THEME_ID_UPDATED, mUpdateThemeIDHandler);
		application.addEventHandler(CameraApplication.EVENT_UNHANDLED_EXCEPTION, mUnhandledExceptionHandler);
		
		setReadOnlyProperty(PROPERTY_CONFIGURATION_ORIENTATION, getResources().getConfiguration().orientation);
        HtcWrapConfiguration.applyHtcFontscale(this);
        mHtcFontscale = getResources().getConfiguration().fontScale;
		// The orientation property and the HTC font scale are applied before super.onCreate, so
		// the font scale read on the previous line is the one the base activity sees when it
		// builds resources.
		super.onCreate(savedInstanceState);
        HtcCommonUtil.initTheme(this, 0);
        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
		// Window features must be requested before setContentView, which is called further down in
		// this method.
		requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUIHandler = new MainHandler(this);

        // mCameraThread is still null at this point; it is only created a few lines below, so the
        // intent manager receives null here.
        mIntentManager = new IntentManager(this, mCameraThread);
        mIntentManager.initManager(getIntent());

        // checkStartMode must run before the storage lock check, which reads mStartMode.
        checkStartMode(getIntent());
        
        // A caller-supplied save URI pins the output slot, but only when the start mode can record
        // video; a photo-only start never locks it.
        mIsStorageSlotLocked = mIntentManager.getSaveUri() != null && mStartMode.supportsVideoMode;
		// Start with the photo mode
		cameraMode.setValue(mPropertyOwnerKey, CameraMode.Photo);

		mCameraThread = new CameraThread(this, mUIHandler);

		mComponentFactory = new UIComponentFactory(this);
        mComponentManager = new UIComponentManager(this);

		Trace.beginSection("Create Settings component");
		LOG.V("HTCCamera", "onCreate() - Create Settings component" + " [Start]");
		// Only the components that may run before permissions are granted are created here; the
		// settings manager must be among them or the activity cannot start.
		mComponentFactory.createComponents(ComponentCategory.Launch_Before_Grant_Permission);
		LOG.V("HTCCamera", "onCreate() - Create Launch component" + " [End]");
		Trace.endSection();
		mSettingsManager = mComponentManager.getComponent(ISettingsManager.class);
		// Without a settings manager the self timer listeners and the settings binding have
		// nothing to attach to, so startup is aborted with an exception.
		if (mSettingsManager == null) {
			LOG.E("HTCCamera", "[FATAL] No ISettingsManager interface");
			throw new RuntimeException("No ISettingsManager interface");
		}
		// The binding copies settings into this activity's read-only property; the setter is a
		// no-op, so writes from this side never reach the settings manager.
		BindingManager.addBinding(new PropertyBinding<CameraSettings>(mSettingsManager, ISettingsManager.PROPERTY_SETTINGS,
			this, HTCCamera.PROPERTY_SETTINGS, mReadOnlyPropertySetter));
		
		LOG.V("HTCCamera", "onCreate() - Set content view" + " [Start]");
		setContentView(R.layout.activity_main);
		LOG.V("HTCCamera", "onCreate() - Set content view" + " [End]");
		mRootLayout = findViewById(R.id.main_layout);
		
		mBasicPermissionAction = new BasicPermissionAction(this) ;
		mLocationPermissionAction = new LocationPermissionAction(this);
		mMediaProviderPermissionAction = new MediaProviderPermissionAction(this);
		// The rest of startup, onCreate_l, does not run here; it is left to the permission flow.
		checkPermissions();
	}
	
	@Override
	public void onMultiWindowModeChanged(boolean inMultiWindow) {
	    super.onMultiWindowModeChanged(inMultiWindow);
	    // The dialog is only shown while in multi-window mode, so leaving that mode cancels it,
	    // which through the cancel and dismiss listeners also finishes the activity.
	    if( !inMultiWindow && m_MultiuWindowAlertDialog != null )
	    	m_MultiuWindowAlertDialog.cancel();
	}
	
	/**
	 * Second half of startup, run once permissions are in place. In multi-window mode it only
	 * shows a dialog and returns; every way of closing that dialog ends the activity, so none
	 * of the setup below runs.
	 */
	private void onCreate_l() {
	    if (isInMultiWindowMode()) {
	        DialogInterface.OnClickListener positiveClickListener = new MultiWindowAlertClickListener(this);

	        DialogInterface.OnDismissListener dismissClickListener = new MultiWindowAlertDismissListener(this);

	        DialogInterface.OnCancelListener cancelClickListener = new MultiWindowAlertCancelListener(this);
	        
            m_MultiuWindowAlertDialog = new AlertDialog.Builder(this)
              .setMessage(R.string.app_not_support_multi_window)
              .setPositiveButton(android.R.string.ok, positiveClickListener)
              .setOnDismissListener(dismissClickListener)
              .setOnCancelListener(cancelClickListener)
              .create();
            m_MultiuWindowAlertDialog.show();
	      
            return;
	    }
	    // Record the thread doing setup as the main thread; this method is expected to run on the
	    // UI thread.
	    mMainThread = Thread.currentThread();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Create launch components
		Trace.beginSection("Create Launch components");
		LOG.V("HTCCamera", "onCreate() - Create Launch components" + " [Start]");
		mComponentFactory.createComponents(ComponentCategory.Launch);

		LOG.V("HTCCamera", "onCreate() - Create Launch components" + " [End]");
		Trace.endSection();
		
		// Must be performed after the creation of the components
		Trace.beginSection("Initialize Launch components");
		LOG.V("HTCCamera", "onCreate() - Initialize Launch components" + " [Start]");
		// Turning auto-initialization on initializes the Launch components just created, so it has
		// to come after createComponents.
		mComponentManager.enableAutoInitialization(true);
		LOG.V("HTCCamera", "onCreate() - Initialize Launch components" + " [End]");
		Trace.endSection();
		// Initialize the camera
		CameraType openedCameraType = null;

        // When initial open is disabled the camera thread is started with a null camera type and
        // opens nothing yet.
        if (mIsInitialCameraOpenEnabled) {
            openedCameraType = cameraType.getValue();
        }

		if (openedCameraType == null)
		{
			LOG.W("HTCCamera", "onCreate() - Initial camera open has been disabled");
		}

		LOG.W("HTCCamera", "onCreate() - Start camera thread with camera " + openedCameraType);
		// The last argument is true only when the open policy is DIRECT.
		mCameraThread.start(openedCameraType, cameraMode.getValue(), getProperty(PROPERTY_INITIAL_CAMERA_OPEN_POLICY) == InitialCameraOpenPolicy.DIRECT);
		setReadOnlyProperty(PROPERTY_IS_CAMERA_THREAD_STARTED, true);

		// fullscreen flag
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRootLayout.addOnLayoutChangeListener(new NavigationBarLayoutChangeListener(this));

		{
			IntentFilter dotMatrixFilter = new IntentFilter("com.htc.cover.closed");
			// A receiver registration failure is only logged; the activity keeps running without
			// that broadcast.
			try
			{
				registerReceiver(mDotMatrixReceiver, dotMatrixFilter);
			}
			catch (Exception e)
			{
				LOG.E("HTCCamera", "DOTMATRIX registerReceiver failed!!", e);
			}

			IntentFilter eAccessFilter = new IntentFilter("com.htc.intent.action.EASY_ACCESS");
			try
			{
				registerReceiver(mEAccessReceiver, eAccessFilter);
			}
			catch (Exception e)
			{
				LOG.E("HTCCamera", "EACCESS registerReceiver failed!!", e);
			}
		}

		if (ScreenResolution.CURRENT.hasNavigationBar)
		{
			
			// With a navigation bar present, extra system UI visibility flags are added to the
			// ones already set, never replacing them.
			mRootLayout.setSystemUiVisibility(mRootLayout.getSystemUiVisibility() | 0x00000002 | 0x00000200 | 0x00000800);
			mRootLayout.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		}
		
		// This flag is OR-ed in whether or not there is a navigation bar.
		mRootLayout.setSystemUiVisibility(mRootLayout.getSystemUiVisibility() | 0x00000400);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		AutoTestISREntry autoTestISREntry = (AutoTestISREntry)findViewById(R.id.isr_entry);
		// The ISR entry view must exist in activity_main; a missing view would throw here.
		autoTestISREntry.setActivity(this);
		mThreadMonitor.startMonitorCurrentThread();
		
		m_MainSelfTimerIntervalListener = new DynamicPropertyChangedListener<Duration>(mSettingsManager, ISettingsManager.PROPERTY_SETTINGS, CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL)
		{
			@Override
			public void onPropertyChanged(PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> e)
			{
				HTCCamera.this.updateSelfTimerInterval();
			}
		};
		m_FrontSelfTimerIntervalListener = new DynamicPropertyChangedListener<Duration>(mSettingsManager, ISettingsManager.PROPERTY_SETTINGS, CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL)
		{
			@Override
			public void onPropertyChanged(PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> e)
			{
				HTCCamera.this.updateSelfTimerInterval();
			}
		};
		
		// Apply the current self timer intervals once, because the listeners above only react to
		// later changes.
		this.updateSelfTimerInterval();
		Window window = getWindow();
		// Removing the window background avoids drawing beneath the full-screen preview.
		window.setBackgroundDrawable(null);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Makes the next checkByPassState add FLAG_SHOW_WHEN_LOCKED once, even if
		// needToAddShowWhenLocked would say no.
		mForceHideKeyguard = true;
		final WindowManager.LayoutParams regularParams = getWindow().getAttributes();
		// If the platform lacks these custom flags, none of them are applied; the first missing
		// field stops the rest.
		try
		{	
			HtcWrapWindowManager.addCustomFlags(regularParams, HtcWrapWindowManager.CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR);
			HtcWrapWindowManager.addCustomFlags(regularParams, HtcWrapWindowManager.CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION);
			HtcWrapWindowManager.addCustomFlags(regularParams, HtcWrapWindowManager.CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION);
			getWindow().setAttributes(regularParams);
		}
		catch (final NoSuchFieldException e)
		{
			LOG.W("HTCCamera", "Custom window flag not supported.");
		}

		// Auto-initialization is switched off so the Realtime components are only created here;
		// they are initialized later along with the Normal ones in initializeCaptureUI.
		mComponentManager.enableAutoInitialization(false);
		Trace.beginSection("Create Realtime components");
		LOG.V("HTCCamera", "onCreate() - Create Realtime components" + " [Start]");
		mComponentFactory.createComponents(ComponentCategory.Realtime);
		LOG.V("HTCCamera", "onCreate() - Create Realtime components" + " [End]");
		Trace.endSection();
		setReadOnlyProperty(PROPERTY_IS_REALTIME_COMPONENTS_CREATED, true);
		// The camera is opened with the current type even if the thread was started without one.
		mCameraThread.openCamera(cameraType.getValue());

		// finish does not return from this method, so the callbacks and handlers below are still
		// registered on that path.
		if (!linkToRequiredServiceComponents()) {
			LOG.E("HTCCamera", "onCreate() - [Fatal] Some required interface is missing");
			finish();
		}

        addPropertyChangedCallback(PROPERTY_CAMERA_PREVIEW_STATE, this);
        actionScreenState.addChangedCallback(this);
        effectPanelState.addChangedCallback(this);
        hasPopupBubble.addChangedCallback(this);
        takingPictureState.addChangedCallback(this);
        recordingState.addChangedCallback(this);
		setupEventHandlers();

        // Posts message 56 to run five seconds after startup.
        HandlerUtils.sendMessageDelayed(mUIHandler, MainHandler.MSG_ENABLE_GARBAGE_COLLECTION, 5000L);
		LOG.W("HTCCamera", "onCreate() - End");
	}

	/**
	 * Ignored until all permissions are granted. MSG_UPDATE_WINDOW_FLAG is removed before reposting, so
	 * rapid focus changes leave only one pending, one second after the latest change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if(mHTCCameraHasAllPermission)
		{
			mFocused = hasFocus;
			mUIHandler.removeMessages(MainHandler.MSG_UPDATE_WINDOW_FLAG);
			mUIHandler.sendEmptyMessageDelayed(MainHandler.MSG_UPDATE_WINDOW_FLAG, 1000);
			LOG.V("HTCCamera", "onWindowFocusChanged mFocused:"+mFocused
					+",mIdle:"+mIdle);
			if (mFocused && mIdle)
			{
				// Activation needs both focus and the idle state.
				activate();
			}
		}
	}
	
	
	/**
	 * Reads the sticky cover broadcast without registering a receiver; with no sticky intent the
	 * cover is treated as open.
	 */
	private boolean isDotMatrixCovered()
	{
		boolean result = false;
		Intent dotMatrixIntent = registerReceiver(null, new IntentFilter("com.htc.cover.closed"));

		if (dotMatrixIntent != null)
		{
			result = dotMatrixIntent.getBooleanExtra("state", false);
		}
		else
		{
			LOG.V("HTCCamera", "isDotMatrixCovered xxxxx");
		}

		return result;
	}
	
	
	/**
	 * Adds FLAG_SHOW_WHEN_LOCKED at most once per forced request, then schedules MSG_UPDATE_WINDOW_FLAG
	 * after 500 ms, replacing any pending one.
	 */
	public void checkByPassState() {

		// bypass lockscreen to access camera directly
		if (!isKeyguardDisableFeatures() && (mForceHideKeyguard || needToAddShowWhenLocked())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			LOG.V("HTCCamera", "add FLAG_SHOW_WHEN_LOCKED");
			mForceHideKeyguard = false;
		} else {
			LOG.V("HTCCamera", "checkByPassState() isKeyguardDisableFeatures:", isKeyguardDisableFeatures());
		}

		mUIHandler.removeMessages(MainHandler.MSG_UPDATE_WINDOW_FLAG);
		mUIHandler.sendEmptyMessageDelayed(MainHandler.MSG_UPDATE_WINDOW_FLAG, 500);

	}

	/**
	 * Keyguard flags are only touched when keyguard features are not disabled. Adding
	 * show-when-locked takes priority over clearing it.
	 */
	public void updateWindowFlag() {
        LOG.V("HTCCamera", "updateWindowFlag mFocused:"+mFocused+" mStart:"+mStart+" mResume:"+mResume);
		if (!isKeyguardDisableFeatures()) {
			if (needToAddShowWhenLocked()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				LOG.V("HTCCamera", "add FLAG_SHOW_WHEN_LOCKED");
				mForceHideKeyguard = false;
			} else if (needToClearShowWhenLocked()) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				LOG.V("HTCCamera", "clear FLAG_SHOW_WHEN_LOCKED");
			}
			
			if (needToDismissKeyguard())
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				LOG.V("HTCCamera", "add FLAG_DISMISS_KEYGUARD");
				// After asking to dismiss the keyguard, MSG_CLEAR_DISMISS_KEYGUARD_FLAG is posted for 300 ms later.
				mUIHandler.sendEmptyMessageDelayed(MainHandler.MSG_CLEAR_DISMISS_KEYGUARD_FLAG, 300);
			}
		}
		// While not resumed, the sightseeing suspend flag simply follows window focus.
		if (mResume == false) {
			if (mFocused == true) {
				isSuspendInSightSeeing.setValue(mPropertyOwnerKey, true);
			} else {
				isSuspendInSightSeeing.setValue(mPropertyOwnerKey, false);
			}
		}
	}
	
	// Inflate the capture UI
	private void inflateCaptureUI()
	{
		// Guarded so the view stubs are inflated only once; a ViewStub cannot be inflated a second
		// time.
		if (mIsCaptureUIInflated)
		{
			return;
		}
		
		mIsCaptureUIInflated = true;
		LOG.W("HTCCamera", "inflateCaptureUI() - Start");
		LOG.V("HTCCamera", "inflateCaptureUI() - Inflate capture UI container [Start]");
		mFullScreenCaptureUiContainer = (ViewGroup) ((ViewStub) findViewById(R.id.full_screen_capture_ui_container_stub)).inflate();
		mCaptureUiContainer = (ViewGroup) ((ViewStub) findViewById(R.id.capture_ui_container_stub)).inflate();
		LOG.V("HTCCamera", "inflateCaptureUI() - Inflate capture UI container [End]");
		
		if (ScreenResolution.CURRENT.hasNavigationBar)
		{
			// Keep the capture UI clear of the navigation bar
			if(UIRotation.SCREEN_ROTATION.isLandscape())
			{
				ViewUtil.setMargin(mCaptureUiContainer,
					0,
					0,
					ScreenResolution.CURRENT.navigationBarHeight,
					0);
			}
			else
			{
				ViewUtil.setMargin(mCaptureUiContainer,
					0,
					0,
					0,
					ScreenResolution.CURRENT.navigationBarHeight);
			}
			mNavigationBarStub = (ViewGroup) ((ViewStub) findViewById(R.id.navigation_stub)).inflate();
	        mNavigationBarStub.setOnTouchListener(new NavigationBarTouchListener(this));
			// The stub's width is set to the navigation bar height, matching the bar's thickness.
			ViewUtil.setWidth(mNavigationBarStub, ScreenResolution.CURRENT.navigationBarHeight);
			updateNavigationBarStub(true);
		}

		setReadOnlyProperty(PROPERTY_IS_CAPTURE_UI_LOADED, true);
		LOG.W("HTCCamera", "inflateCaptureUI() - End");
	}

	final void initializeCaptureUI()
	{
		// Runs once per activity instance; later calls return at once.
		if (mIsCaptureUiInitialized)
		{
			return;
		}

		mIsCaptureUiInitialized = true;
		Trace.beginSection("initializeCaptureUI");
		LOG.V("HTCCamera", "initializeCaptureUI() - Start");
		Trace.beginSection("inflateCaptureUI");
		inflateCaptureUI();
		Trace.endSection();
		
		Trace.beginSection("Create Normal components");
		LOG.V("HTCCamera", "initializeCaptureUI() - Create Normal components" + " [Start]");
		mComponentFactory.createComponents(ComponentCategory.Normal);
		LOG.V("HTCCamera", "initializeCaptureUI() - Create Normal components" + " [End]");
		Trace.endSection();

	
		// Must be performed after the creation of the components
		Trace.beginSection("Initialize Normal components");
		LOG.V("HTCCamera", "initializeCaptureUI() - Initialize Normal components" + " [Start]");
		// Initializes the Normal components and any Realtime ones left uninitialized by
		// onCreate_l.
		mComponentManager.enableAutoInitialization(true); /* initialize */
		LOG.V("HTCCamera", "initializeCaptureUI() - Initialize Normal components" + " [End]");
		Trace.endSection();
		
		setReadOnlyProperty(PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, true);
		
		linkToOptionalServiceComponents();
		
		if (cameraMode.getValue() == CameraMode.Video)
        {
            if (FeatureConfig.requestAudioFocusInVideoMode())
            {
                // Audio focus for video is requested at most once; mHasAudioFocusForVideo stops
                // repeated requests, and nothing happens without an audio manager.
                if (mAudioManager != null && !mHasAudioFocusForVideo)
                {
                	mAudioManager.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);
                    mHasAudioFocusForVideo = true;
                    LOG.V("HTCCamera", "initializeCaptureUI() - Request audio focus for video");
                }
            }
        }

		openCaptureUI();
		LOG.V("HTCCamera", "initializeCaptureUI() - End");
		Trace.endSection();
	}

    private static final String TAG = "HTCCamera";

    /**
     * Returns false at the first missing required component. The viewfinder callback is registered
     * before the storage check, so it stays registered even when the storage manager is missing.
     */
    private boolean linkToRequiredServiceComponents() {
        mCaptureUIBlockManager = mComponentManager.getComponent(CaptureUIBlocker.class);
        if (mCaptureUIBlockManager == null) {
            LOG.E(TAG, "linkToRequiredServiceComponents() - No ICaptureUIBlockManager interface");
            return false;
        }
        mViewfinder = mComponentManager.getComponent(IViewfinder.class);
        if (mViewfinder == null) {
            LOG.E(TAG, "linkToRequiredServiceComponents() - No IViewfinder interface");
            return false;
        }
        // Preview resources ready/released drive onPreviewResourcesCreated/Destroyed.
        mViewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, new PreviewResourcesListener(this));
        mStorageManager = mComponentManager.getComponent(IStorageManager.class);
        if(mStorageManager!=null){
            // Storage is mirrored one way from the storage manager; mReadOnlyPropertySetter
            // returns true without storing, so outside writes to PROPERTY_STORAGE have no effect.
            BindingManager.addBinding(new PropertyBinding<IStorage>(mStorageManager, IStorageManager.PROPERTY_STORAGE, this, PROPERTY_STORAGE, mReadOnlyPropertySetter));
        }else{
            LOG.E(TAG, "linkToRequiredServiceComponents() - No IStorageManager interface");
            return false;
        }
        return true;
    }

    /**
     * Every component here is optional; a missing one is only logged, and its fields and bound
     * properties are left as they were, so later code must handle null.
     */
    private void linkToOptionalServiceComponents() {
        mAudioManager = mComponentManager.getComponent(IAudioManager.class);
        if (mAudioManager == null) {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAudioManager interface");
        }
        updateSelfTimerInterval();
        mAutoFocusController = mComponentManager.getComponent(IAutoFocusController.class);
        if (mAutoFocusController != null) {
            mAutoFocusController.autoFocusCanceledEvent.addHandler(new AutoFocusCanceledHandler(this));
            mAutoFocusController.autoFocusFinishedEvent.addHandler(new AutoFocusFinishedHandler(this));
            mAutoFocusController.autoFocusStartingEvent.addHandler(new AutoFocusStartingHandler(this));
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAutoFocusController interface");
        }
        final ICaptureBar captureBar = mComponentManager.getComponent(ICaptureBar.class);
        if (captureBar != null) {
            isPhotoCaptureButtonPressed.bind(captureBar.isPhotoCaptureButtonPressed, mPropertyOwnerKey);
            isVideoCaptureButtonPressed.bind(captureBar.isVideoCaptureButtonPressed, mPropertyOwnerKey);
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ICaptureBar interface");
        }
        mEffectControlUI = mComponentManager.getComponent(IEffectControlUI.class);
        if (mEffectControlUI == null) {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IEffectControlUI interface");
        }
        mEffectManager = mComponentManager.getComponent(IEffectManager.class);
        if (mEffectManager != null) {
            currentEffect.bind(mEffectManager.currentEffect, mPropertyOwnerKey);
            currentScene.bind(mEffectManager.currentScene, mPropertyOwnerKey);
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IEffectManager interface");
        }
        mRotateDialogManager = mComponentManager.getComponent(IRotateDialogManager.class);
        if (mRotateDialogManager != null) {
            hasDialog.bind(mRotateDialogManager.hasDialog,mPropertyOwnerKey);
        }
        else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IRotateDialogManager interface");
        }
        // The object tracker is looked up only if none is held yet, so an earlier instance is kept
        // across repeated linking.
        if (mObjectTracker == null) {
            mObjectTracker = mComponentManager.getComponent(IObjectTracker.class);
            if (mObjectTracker == null) {
                LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IObjectTracker interface");
            }
        }
        mRotationManager = mComponentManager.getComponent(IUIRotationManager.class);
        if (mRotationManager != null) {
            mRotationManager.rotation.addChangedCallback(new RotationChangedListener(this));
            deviceOrientation.bind(mRotationManager.deviceOrientation, mPropertyOwnerKey);
            isRotationLocked.bind(mRotationManager.isRotationLocked,mPropertyOwnerKey);
            rotation.bind(mRotationManager.rotation, mPropertyOwnerKey);
        }
        else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IUIRotationManager interface");
        }
        mSharedBackgroundWorker = mComponentManager.getComponent(TaskQueueComponent.class);
        if(mSharedBackgroundWorker == null){
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ISharedBackgroundWorker interface");
        }
        mPanoramaPlusController = mComponentManager.getComponent(IPanoramaPlusController.class);
        if(mPanoramaPlusController == null){
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IPanoramaPlusController interface");
        }
        mUFocusController = mComponentManager.getComponent(IUFocusController.class);
        if(mUFocusController == null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IUFocusController interface");
        }
        mZoeController = mComponentManager.getComponent(IZoeController.class);
        if(mZoeController == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find IZoeController interface");
        }

        mSwitchCameraSlidingUI = mComponentManager.getComponent(SlidingControlComponent.class);
        if(mSwitchCameraSlidingUI == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find ISwitchCameraSlidingUI interface");
        }
        mCaptureModeManager = mComponentManager.getComponent(ICaptureModeManager.class);
        if(mCaptureModeManager == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find ICaptureModeManager interface");
        }else
        {
            mCaptureModeManager.captureMode.addChangedCallback(new CaptureModeChangedListener(this));
        }

        mManualCaptureController = mComponentManager.getComponent(IManualCaptureController.class);
        if(mManualCaptureController == null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IManualCaptureController interface");
        }
        mBatteryTempManager = mComponentManager.getComponent(IBatteryTemperatureManager.class);
        if (mBatteryTempManager == null){
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find IVideo4K2KTemperatureManager interface");
        }else {
            mBatteryTempManager.addPropertyChangedCallback(IBatteryTemperatureManager.PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K, new OverheatingRecording4K2KListener(this));
            mBatteryTempManager.addPropertyChangedCallback(IBatteryTemperatureManager.PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD, new OverheatingRecordingFullHdListener(this));
        }


            mCountDownTimer = mComponentManager.getComponent(ICountDownTimer.class);
            if(mCountDownTimer==null)
            {
                LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ICountDownTimer interface");
            }else
            {
                isSelfTimerStarted.bind(mCountDownTimer.isSelfTimerStarted,mPropertyOwnerKey);
                mCountDownTimer.timerTickEvent.addHandler(new SelfTimerCountDownHandler(this));
                mCountDownTimer.timerFinishedEvent.addHandler(new SelfTimerTakePictureHandler(this));
                mCountDownTimer.timerCanceledEvent.addHandler(new SelfTimerNoOpHandler(this));
            }

        mThumbnailImagePool = mComponentManager.getComponent(ThumbnailImageProvider.class);
        mCameraMenuUI = mComponentManager.getComponent(ICameraMenuUI.class);
        if(mCameraMenuUI==null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find mCameraMenuUI interface");
        }
    }

    /**
     * The activity's own entry class gives the default mode. A "RequestedFrom" extra overrides it;
     * for mms, notes and WatchCompanion, only the camera service entry gives the photo variant,
     * and any other entry gives the video variant. An unknown requester keeps the default.
     */
    private void checkStartMode(Intent intent) {
        if (this instanceof CameraServiceEntry) {
            mStartMode = CameraStartMode.GenericServiceCamera;
        } else if (this instanceof VideoServiceEntry) {
            mStartMode = CameraStartMode.GenericServiceCamcorder;
        } else {
            mStartMode = CameraStartMode.Generic;
        }
        String str = intent.getStringExtra("RequestedFrom");
        if (str != null) {
            if (str.equals("album")) {
                mStartMode = CameraStartMode.Album;
            } else if (str.equals("captureSquare")) {
                mStartMode = CameraStartMode.SquarePhoto;
            } else if (str.equals("contacts")) {
                mStartMode = CameraStartMode.ContactsPhoto;
            } else if (str.equals("mms")) {
                if (mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.MmsPhoto;
                } else {
                    mStartMode = CameraStartMode.MmsVideo;
                }
            } else if (str.equals("notes")) {
                if (mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.NotesPhoto;
                } else {
                    mStartMode = CameraStartMode.NotesVideo;
                }
            } else if (str.equals("WatchCompanion")){
                if(mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.WatchCompanionPhoto;
                }else{
                    mStartMode = CameraStartMode.WatchCompanionVideo;
                }
            } else {
                LOG.W(TAG, "checkStartMode() - Unknown service requester : " + str);
            }
        }
        LOG.V(TAG, "checkStartMode() - Start mode is " + this.mStartMode);
    }

    public final CameraStartMode getStartMode() {
        return this.mStartMode;
    }

    public final boolean switchMode(CameraMode cameraMode) {
        // Without a camera thread this returns false without logging; the other overloads go on to
        // the full method, which logs the missing thread.
        return mCameraThread != null ? this.switchMode(this.cameraType.getValue(), cameraMode, true) : false;
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode) {
        return this.switchMode(cameraType, cameraMode, true);
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode, boolean openCamera) {
        // This overload always passes reset as true, so only the four-argument form can open the
        // new camera while keeping its settings.
        return this.switchMode(cameraType, cameraMode, true, openCamera);
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode, boolean reset, boolean openCamera) {
        LOG.V(TAG, "switchMode(", cameraType, ", ", cameraMode, ", ", reset, ", ", openCamera, ")");

        // 1: auto focus in progress
        if(mFocusingState == 1) {
            if(!DisplayDevice.canCancelFocus()){
                LOG.W(TAG,"switchMode() - change camera mode when focusing, but device can't cancel focus");
                return false;
            }
            LOG.W(TAG,"switchMode() - change camera mode when focusing, cancel focus");
            this.cancelAutoFocus();
            LOG.W(TAG,"switchMode() - UnBlock Capture UI - change camera mode and cancel focus");
        }

        boolean isSuccess = false;
        if (this.mCameraThread == null) {
            LOG.E(TAG, "switchMode() - No camera thread");
        } else {
            // A switch is allowed only while no picture is being taken (Preparing or Ready) and no
            // recording is active; both checks return false before any state is touched, so a
            // refused call leaves camera type and mode unchanged.
            switch (this.takingPictureState.getValue()) {
                case Preparing:
                case Ready:
                    switch (this.recordingState.getValue()) {
                        case Preparing:
                        case Ready:
                            break;
                        case Starting:
                            // A recording that is still Starting does not block the switch only
                            // when mFocusingState is 4; in every other case control falls through
                            // to the default branch and the switch is refused.
                            if (this.mFocusingState == 4) {
                                break;
                            }
                        default:
                            LOG.E(TAG, "switchMode() - Recording");
                            return false;
                    }
                    boolean changeCamera;
                    // A null cameraType or cameraMode means "keep the current one", so a call with
                    // both null changes nothing but still returns true.
                    if (cameraType == null) {
                        cameraType = this.cameraType.getValue();
                        changeCamera = false;
                    } else if (cameraType.isSupported) {
                        changeCamera = this.cameraType.getValue() != cameraType;
                    } else {
                        LOG.E(TAG, "switchMode() - Camera '" + cameraType + "' is not supported");
                        return false;
                    }
                    boolean changeMode;
                    if (cameraMode == null) {
                        cameraMode = this.cameraMode.getValue();
                        changeMode = false;
                    } else {
                        changeMode = cameraMode != this.cameraMode.getValue();
                    }
                    // Preview state is sampled before anything is closed, so restartPreview
                    // reflects whether preview was running before the switch began.
                    if (changeCamera || changeMode) {
                        boolean restartPreview;
                        switch (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE)) {
                            case STARTING:
                            case STARTED:
                                restartPreview = true;
                                break;
                            default:
                                restartPreview = false;
                                break;
                        }
                        // The check must come before blockCaptureUI below; once this method takes
                        // its own block, isCaptureUIBlocked would read true.
                        if (this.isCaptureUIBlocked.getValue()) {
                            LOG.E(TAG, "switchMode() - Capture UI is blocked");
                            return false;
                        }
                        if (this.mCaptureUIBlockManager != null) {
                            // The capture UI stays blocked for the whole switch and is released at
                            // the end of this branch; the early returns above happen before the
                            // block is taken, so none of them can leak the handle.
                            this.mSwitchingModeBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Switching camera mode", 0);
                        }
                        if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                            this.leaveQuickLaunchState();
                        }
                        this.resetFocusMode();
                        // On a camera change, listeners are told before the old camera is closed,
                        // and isSwitchingCamera stays true until the viewfinder reports its
                        // preview resource ready for the new camera type.
                        if (changeCamera) {
                            LOG.printPerformanceStartLog(
                                    cameraType.isMainCamera() ?
                                            "SWITCH_TO_MAIN_CAMERA" : "SWITCH_TO_FRONT_CAMERA");
                            this.isSwitchingCamera.setValue(mPropertyOwnerKey, true);
                            this.switchingCameraEvent.raise(this, new OneValueEventArgs<>(cameraType));
                            this.resetPreviewState();
                            this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                            if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                                this.mCameraThread.closeCamera();
                                this.mCameraThread.resetZoom(true);
                            }

                        }
                        // cameraType is written before the mode change so that changetoCameraMode
                        // and changetoVideoMode see the new camera.
                        this.cameraType.setValue(mPropertyOwnerKey, cameraType);
                        if (changeMode) {
                            switch (cameraMode) {
                                case Photo:
                                    this.changetoCameraMode(false, openCamera);
                                    break;
                                case Video:
                                    this.changetoVideoMode(false, openCamera);
                                    break;
                                default:
                                    LOG.E(TAG, "switchMode() - Try switching to unknown mode : " + cameraMode);
                                    // For an unrecognized mode no mode change is made, but a
                                    // camera that was just closed is restarted with preview so the
                                    // switch does not leave it without preview.
                                    if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                                        this.startPreview(cameraType);
                                    }
                                    break;
                            }
                            unlock2A();
                            // When openCamera is false, the mode-change helpers were asked not to
                            // open the camera, so the new camera is opened here to avoid leaving
                            // it closed after a camera change.
                            if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING) && !openCamera) {
                                LOG.V(TAG, "switchMode() - Switch mode and camera without restarting preview, open camera first");
                                this.mCameraThread.openCamera(cameraType);
                            }
                        } else if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                            LOG.V(TAG, "switchMode() - Open new camera");
                            // Passing !reset means that with reset false the new camera is opened
                            // keeping its settings; preview restarts if it was running before or
                            // if the caller asked to open the camera.
                            this.mCameraThread.openCamera(cameraType, reset ? 0 : 1);
                            if (restartPreview || openCamera) {
                                LOG.V(TAG, "switchMode() - Start preview for camera change");
                                this.startPreview(cameraType);
                            }
                        }
                        this.updateSelfTimerInterval();
                        this.checkCameraFocusType();

                        if (this.mCaptureUIBlockManager != null) {
                            this.mCaptureUIBlockManager.unblockCaptureUI(mSwitchingModeBlockHandle);
                            mSwitchingModeBlockHandle = null;
                        }

                    }
                    isSuccess = true;
                    break;
                default:
                    LOG.E(TAG, "switchMode() - Taking picture");
                    return false;
            }
        }
        return isSuccess;
    }

    final void onRotationChanged(UIRotation rotation) {}

    @Override
    public void onStart() {
        // Without every permission, only the framework's onStart runs, and mStart and the bypass
        // check are skipped.
        if(!mHTCCameraHasAllPermission) {
            LOG.W(TAG, "onStart() - no permission granted!");
            super.onStart();
            return;
        }
        super.onStart();
        LOG.W(TAG, "onStart() - start");
        mStart = true;
        checkByPassState();
        LOG.W(TAG, "onStart() - end");
    }



    @Override
    public void onRestart() {
        LOG.W(TAG, "onRestart() - start");
        super.onRestart();
        // Permissions are checked again on restart only if a recheck was requested and no new
        // intent arrived in the meantime; the new-intent flag is cleared on every restart.
        if (mCheckingPermissionAgain && !mReceiveNewIntent) {
            mCheckingPermissionAgain = false;
            checkPermissions();
        }
        mReceiveNewIntent = false;
        LOG.W(TAG, "onRestart() - end");
    }

    @Override
    @SuppressLint("HtcSynchronizedInUI")
    public void onResume() {
        // mMainThread still null is taken to mean permissions were never granted, so only the
        // framework's onResume runs.
        if(mMainThread==null) {
            LOG.W(TAG, "onResume() - no permission granted!");
            super.onResume();
            return;
        }
        super.onResume();
        // The lock keeps a permission check that is in progress from racing with the resume work;
        // onResume_l is skipped while a check runs.
        synchronized(mPermissionCheckLock) {
            if (!mCheckingPermission) {
                onResume_l();
            }
        }
    }

    //endregion Properties

    //region Activity

    /* Activity lifecycle */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /* Activity lifecycle */
    @SuppressLint("HtcSynchronizedInUI")
    @Override
    protected void onPause() {
        // mMainThread stays null until permissions are granted and setup has run. Every later step
        // dereferences members built by that setup, so only the base lifecycle call is made.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onPause() - no permission granted!");
            super.onPause();
            return;
        }

        LOG.W("HTCCamera", "onPause() - start");

        CameraTelephonyManager telephonyManager = (CameraTelephonyManager) getComponentManager().getComponent(ICameraTelephonyManager.class);
        if (telephonyManager != null) {
            LOG.V("HTCCamera", "onPause() - enable phone dialer");
            telephonyManager.enablePhoneDialer();
        }
        LOG.V("HTCCamera", "onPause() - Stop recording");
        // An active recording has to be stopped before the camera is closed further down. The UI
        // block taken for recording is released here, and its handle is cleared so it is not
        // released a second time.
        if (mCurrentVideoCaptureHandle != null) {
            mCameraThread.stopVideoRecording(mCurrentVideoCaptureHandle, false, true);
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
        }

        HTCCamera.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.mResume = false;
        this.checkByPassState();

        // isActivityPausing is true only while EVENT_PAUSING is raised and preview state is reset.
        // It is cleared again after isActivityPaused is set, so listeners can tell pausing from
        // paused.
        isActivityPausing.setValue(mPropertyOwnerKey, true);
        this.overridePendingTransition(0, 0);
        this.raiseEvent(EVENT_PAUSING, EventArgs.EMPTY);

        resetPreviewState();
        isPreviewStarting.setValue(mPropertyOwnerKey, false);
        isPreviewStarted.setValue(mPropertyOwnerKey, false);
        isActivityPaused.setValue(mPropertyOwnerKey, true);
        isActivityPausing.setValue(mPropertyOwnerKey, false);

        // An in-flight Ready or Starting capture state is pushed back to Preparing, so the next
        // resume does not act as if a capture could proceed.
        switch (takingPictureState.getValue()) {
            case Ready:
            case Starting:
                takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Preparing);
                break;
        }
        isQuickLaunchState.setValue(mPropertyOwnerKey, true);
        isResettingToDefault.setValue(mPropertyOwnerKey, false);

        mUIHandler.removeMessages(MainHandler.MSG_QUICK_LAUNCH_END);

        mIsOnResumeCompleted = false;
        mActivityOnPause = true;
        mIsUIReady = false;
        m_NeedTriggerRecord = false;
        mPendingTakingPictureStartTime = null;
        mChangingModeHandle = null;
        m_NeedTapCapture = false;
        mIsPinchZoomed = false;
        mIsLaunching = false;
        isSwitchingCamera.setValue(mPropertyOwnerKey, false);
        isSwitchingCameraMode.setValue(mPropertyOwnerKey, false);
        mStartingPreviewHandle = null;
        mStartingPreviewFailureCount = 0;

        // An auto focus still running at pause is cancelled. mFocusingState is set to 1 first, and
        // onResume_l resets it to 0 (NO_FOCUSING).
        if (isAutoFocusing.getValue()) {
            LOG.W("HTCCamera", "onPause() - Clear focus state");
            mFocusingState = 1;
            cancelAutoFocus();
        }

        this.resetFocusMode();  // clear the focus mode

        mIsTouchFaceFocus = false;
        LOG.W("HTCCamera", "onPause() - mIsUIReady = false");
        setOldBrightness();

        if (mAudioManager != null) {
            mAudioManager.restoreAudioStreamVolume();
        }

        this.mCameraThread.enableVibration();

        // Audio focus is held only for video mode, and mHasAudioFocusForVideo keeps the request
        // from onResume_l and this release paired. It is reset here so the next resume requests
        // focus again.
        if (mAudioManager != null && mHasAudioFocusForVideo) {
            mAudioManager.abandonAudioFocus();
            mHasAudioFocusForVideo = false;
        }

        MessageUtil.removeCallback(mUIHandler, mUpdateRecordingTimeRunnable);
        MessageUtil.removeMessage(mUIHandler, MainHandler.MSG_ENABLE_SENSOR_FOCUS);

        bFocusFromPress = false;

        // Recording state follows the same rule as takingPictureState: Ready and Starting drop
        // back to Preparing.
        switch (recordingState.getValue()) {
            case Ready:
            case Starting:
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Preparing);
                break;
        }

        // If the UI was active (not idle), the action screen is closed and the activity is marked
        // idle. If already idle, only the screensaver view is hidden.
        if (!this.mIdle) {
            LOG.W("HTCCamera", "onPause mIdle is false");
            closeActionScreen();
            mIdle = true;
        } else {
            LOG.W("HTCCamera", "onPause mIdle is true");
            if (mScreensave != null) {
                mScreensave.setVisibility(View.GONE);
            }
        }

        MessageUtil.removeMessage(mUIHandler, MainHandler.MSG_SCREEN_SAVE);

        // Receivers are registered in doOnResume_after_preview(); keep them while that is still pending
        if (mNeed_doOnResume && !isPowerWarning()) {
            mNeed_unregisterReceiver = false;
        } else {
            mNeed_unregisterReceiver = true;
        }
        LOG.W("HTCCamera", "OnPause - Freeze UI !!!");
        // Pairs with the pauseSync broadcast sent in onResume_l, so the sync paused while the
        // camera is in front can resume.
        Intent intent = new Intent("com.htc.eas.intent.resumeSync");
        intent.putExtra("com.htc.eas.extra.tag",
                "com.android.camera.HTCCamera");
        sendBroadcast(intent);
        doOnPause();

        // Teardown order matters: pending capture is cancelled and preview stopped before the
        // pending preview/open operations are cancelled and the camera closed. stopPreview
        // failures are only logged, so closing still happens.
        if (mCameraThread != null) {
            mCameraThread.cancelTakingPicture();
            CameraController cameraController = mCameraThread.getCameraController();
            if (cameraController != null) {
                try {
                    LOG.W("HTCCamera", "onPause +++stopPreview()");
                    cameraController.getCamera().stopPreview();
                    LOG.W("HTCCamera", "onPause ---stopPreview()");
                } catch (Throwable t) {
                    LOG.E("HTCCamera", "onPause() - Cannot stop preview", t);
                }
            }
            else {
                LOG.W("HTCCamera", "onPause() - No open camera, no need to stop preview");
            }
            mCameraThread.cancelStartingPreview();
            mCameraThread.cancelOpeningCamera();
            mCameraThread.closeCamera();
        }

        MessageUtil.removeMessage(mUIHandler, 85);

        GifGenerator.getInst(this).setState(GifGenerator.GifGenerator_State.Undo);

        resumeBackgroundEncoding();

        super.onPause();
        // A fresh SessionHandle is created after super.onPause(), so anything tied to the old
        // session is separate from the next resume. The profiler timers are dropped for the same
        // reason.
        mSessionHandle = new SessionHandle();   // replace new session
        mOnCreateProfTimer = null;
        mOnNewIntentProfTimer = null;
        // The next resume re-runs the permission check, since permissions can change while paused.
        mCheckingPermissionAgain = true;
        setNavBarAutoRotate(false, 0);
        LOG.W("HTCCamera", "onPause() - end");
    }

    /**
     * Stops the sensors and the self timer and unregisters the receivers when needed.
     */
    public void doOnPause() {
        LOG.W("HTCCamera", "doOnPause() - start");
        mCanGSensorEnabled = false;

        stopAccelerometer();

        if (isSelfTimerStarted.getValue()) {
            closeSelfTimer();
        }

        LOG.W("HTCCamera", "OnPause - hide UI, set mMainLayout invisible");
        // Follows the mNeed_unregisterReceiver decision made in onPause. The same power-warning
        // guard is repeated, and exceptions are caught because unregistering a receiver that is
        // not registered throws.
        if (mNeed_unregisterReceiver) {
            try {
                if (!isPowerWarning()) {
                    unregisterReceiver(mPartitonReceiver);
                    unregisterReceiver(mControlIntentReceiver);
                }
            } catch (Exception e) {
                LOG.E("HTCCamera", "unregisterReceiver failed!!", e);
            }
        }
        LOG.W("HTCCamera", "doOnPause() - end");
    }

    /**
     * The body of resume, run after permission checking. Everything it undoes is reverted in
     * onPause: keep-screen-on, brightness, background encoding, audio focus and the sync
     * broadcasts.
     */
    private void onResume_l() {
        LOG.W("HTCCamera", "onResume() - start");
        setNavBarAutoRotate(true, 0);
        mResume = true;
        this.checkByPassState();

        CameraApplication application = CameraApplication.current();
        // The theme-changed flag is static and set by mThemeChangeObserver. The theme is applied
        // on the next animation frame, and the flag is cleared so it is applied once.
        if (mIsThemeChanged) {
            getWindow().getDecorView().postOnAnimation(() -> application.updateTheme());
            mIsThemeChanged = false;
        }

        // Refresh the settings when the HTC font scale has changed
        if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, mHtcFontscale)) {
            getWindow().getDecorView().postOnAnimation(() -> application.updateTheme());
        }

        this.overridePendingTransition(0, 0);

        Intent intent = new Intent("com.htc.eas.intent.pauseSync");
        intent.putExtra("com.htc.eas.extra.tag",
                "com.android.camera.HTCCamera");
        sendBroadcast(intent);
        this.broadcastStopVoiceRecording();
        // In video mode FM playback is stopped and audio focus requested once (guarded by
        // mHasAudioFocusForVideo). Other modes stop FM only on half-PCB devices.
        if (cameraMode.getValue() == CameraMode.Video) {
            this.broadcastStopFM();

            if (FeatureConfig.requestAudioFocusInVideoMode()
                    && mAudioManager != null
                    && !mHasAudioFocusForVideo) {
                mAudioManager.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN);
                mHasAudioFocusForVideo = true;
                LOG.V("HTCCamera", "onResume() - Request audio focus for video");
            }
            this.stopNotesRecording();
        } else {
            if (DisplayDevice.isHalfPCB()) {
                this.broadcastStopFM();
            }
        }

        suspendBackgroundEncoding();

        setMaxBrightness();

        this.mIsSipExist = false;

        LOG.W("HTCCamera", "onResume() - mFocusingState = NO_FOCUSING");
        mFocusingState = 0;//NO_FOCUSING;

        this.raiseEvent(EVENT_RESUMING, EventArgs.EMPTY);
        isActivityPaused.setValue(mPropertyOwnerKey, false);
        mActivityOnPause = false;

        // Marks the post-preview work (receiver registration and capture UI) as pending. onPause
        // relies on this flag to decide whether to unregister.
        mNeed_doOnResume = true;
        LOG.W("HTCCamera", "onResume() - mIdle = " + mIdle);
        if (!mIdle) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.resetScreenSaveTimer();
            updateNavigationBarState();
        } else {
            LOG.V("HTCCamera", "Start viewfinder directly, Activate, mFocused:" + mFocused);
            // When idle, the viewfinder is activated directly, but only if the window already has
            // focus.
            if (this.mFocused == true) {
                activate();
            }
        }

        updateStatusBarState();
        // If the preview surface already exists, its callback will not fire again, so the
        // surface-created actions are run here.
        if (mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
            performActionsOnPreviewSurfaceCreated();
        }

        mIsBackQuit = false;

        // The camera may be disabled by a device policy admin
        DevicePolicyManager mgr = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mgr.getCameraDisabled(null)) {
            LOG.V("HTCCamera", "Camera is disabled by DevicePolicyManager");
            Toast.makeText(this, R.string.forbidden_camera, Toast.LENGTH_LONG).show();
            // camera is disabled by admin, close Camera after Toast is displayed
            invokeAsync(() -> onBackPressed(), 1);
        } else {
            updateNavigationBarStub(false);
            mIsOnResumeCompleted = true;
            LOG.W("HTCCamera", "onResume() - end");
        }
    }

    private void doOnResume_after_preview() {
        LOG.W("HTCCamera", "doOnResume_after_preview() - start");
        // Runs at most once per resume. The flag is cleared before registering so a repeated call
        // cannot register the receivers twice.
        if (!mNeed_doOnResume) {
            LOG.W("HTCCamera", "doOnResume_after_preview() - not need to do");
            return;
        } else {
            mNeed_doOnResume = false;
            mIntentManager.resetLaunchedby();
            IntentFilter partFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            partFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);

            IntentFilter controlFilter = new IntentFilter("com.htc.camera.intent.action.CLOSE_CAMERA");
            try {
                this.registerReceiver(mPartitonReceiver, partFilter);
                // The control receiver only accepts broadcasts from senders holding the CONTROL
                // permission. Registration errors are logged and do not stop opening the capture
                // UI.
                this.registerReceiver(mControlIntentReceiver, controlFilter, "com.htc.camera.permission.CONTROL", null);
            } catch (Exception e) {
                LOG.E("HTCCamera", "registerReceiver failed!!", e);
            }

            mEnableSensorFocus = false;

            closeActionScreen();

            openCaptureUI();

            LOG.W("HTCCamera", "doOnResume_after_preview() - end");
        }
    }

    /* Activity lifecycle */
    @Override
    public void onStop() {
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onStop() - no permission granted!");
            super.onStop();
            return;
        }

        LOG.W("HTCCamera", "onStop() - start");
        super.onStop();
        mStart = false;
        this.checkByPassState();

        this.raiseEvent(EVENT_STOPPING, EventArgs.EMPTY);

        // Revert to Photo mode if recording was started from photo mode and is still preparing.
        if (cameraMode.checkValueEquality(CameraMode.Video) &&
                takingPictureState.checkValueEquality(TakingPictureState.Preparing) &&
                recordingState.checkValueEquality(RecordingState.Preparing)) {
            if (this.mIsRecordingInPhotoMode) {
                LOG.V("HTCCamera", "onStop() - Switch back to photo mode");
                boolean result = this.switchMode(CameraMode.Photo);
                if (result) {
                    this.mIsRecordingInPhotoMode = false;
                } else {
                    LOG.E("HTCCamera", "onStop() - Fail to switch back to photo mode");
                }
            }
        }
        LOG.W("HTCCamera", "onStop() - end");
    }

    /* Activity lifecycle */
    @Override
    public void onDestroy() {
        // Without permissions only doOnDestory runs. Handler messages, bindings and theme
        // observers exist only after full setup.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onDestroy() - no permission granted!");
            doOnDestory();
            super.onDestroy();
            return;
        }
        LOG.W("HTCCamera", "onDestroy() - start");
        LOG.I("[ANALYTIC_com.htc.camera]", "[press_back]close");
        doOnDestory();

        MessageUtil.removeMessage(mUIHandler, MainHandler.MSG_SCREEN_SAVE);
        BindingManager.clearBindings(this);
        // remove theme change observer
        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
        super.onDestroy();
        LOG.W("HTCCamera", "onDestroy() - end");
        LOG.I("[ANALYTIC_com.htc.camera]", "[close_camera]complete");
    }

    private void doOnDestory() {
        LOG.W("HTCCamera", "doOnDestroy() - start");
        this.mComponentManager.deinitializeComponents();

        // The camera thread must finish (exit then join) before components, properties and the
        // camera thread object are released. An interrupted join is logged and teardown continues
        // anyway.
        if (getProperty(PROPERTY_IS_CAMERA_THREAD_STARTED))
            this.mCameraThread.exit();

        try {
            this.mCameraThread.join();
        } catch (InterruptedException e) {
            LOG.E("HTCCamera", "doOnDestroy() - Joining with CameraThread has been interrupted");
        }

        setReadOnlyProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING, false);
        isCameraThreadRunning.setValue(mPropertyOwnerKey, false);

        this.mComponentManager.removeComponents();
        this.mComponentManager.release();

        mSensorManager = null;

        if (this.mIntentManager != null) {
            this.mIntentManager.releaseIntentManager();
            this.mIntentManager = null;
        }
        closeActionScreen();

        this.mActionScreen = null;

        if (this.mCameraThread != null) {
            this.mCameraThread.release();
            this.mCameraThread = null;
        }

        if (this.mAudioManager != null) {
            this.mAudioManager.setParameters("CAMCORDER_MODE=OFF");
            this.mAudioManager = null;
        }

        LOG.V("HTCCamera", "Destroy events");
        // Events and properties are destroyed after components are removed, so no component still
        // listens while they are torn down.
        Event.destroyAllEvents(this);

        LOG.V("HTCCamera", "Destroy properties");
        Property.destroyAllProperties(mPropertyOwnerKey);

        mUIHandler.release();
        if (mThreadMonitor != null) {
            mThreadMonitor.abort();
            mThreadMonitor = null;
        }

        CameraApplication application = CameraApplication.current();
        application.removeEventHandler(CameraApplication.EVENT_THEME_ID_UPDATED, mUpdateThemeIDHandler);
        application.removeEventHandler(CameraApplication.EVENT_UNHANDLED_EXCEPTION, mUnhandledExceptionHandler);
        application.notifyInstanceDestroyed(this);

        // The dot-matrix and EAccess receivers are only registered once setup has run. Each
        // unregister has its own try, so one failing still lets the other run.
        if (HTCCamera.this.mMainThread != null) {
            try {
                unregisterReceiver(mDotMatrixReceiver);
            } catch (Exception e) {
                LOG.E("HTCCamera", "doOnDestory unregisterReceiver failed!!", e);
            }
            try {
                unregisterReceiver(mEAccessReceiver);
            } catch (Exception e) {
                LOG.E("HTCCamera", "doOnDestory unregisterReceiver mEAccessReceiver failed!!", e);
            }
        }

        LOG.W("HTCCamera", "doOnDestroy() - end");
    }

    /* Activity lifecycle */
    @Override
    protected void onNewIntent(Intent intent) {
        LOG.V("HTCCamera", "onNewIntent()");
        // Without permissions the new intent is ignored. Otherwise it is saved in mIntentBackup
        // and handled once checkPermissions finishes, with mCheckingPermission set under the lock.
        if (!mHTCCameraHasAllPermission) {
            LOG.W("HTCCamera", "onNewIntent() - no permission granted!");
            super.onNewIntent(intent);
            return;
        }
        super.onNewIntent(intent);
        mReceiveNewIntent = true;
        synchronized (mPermissionCheckLock) {
            mCheckingPermission = true;
        }
        mIntentBackup = intent;
        checkPermissions();
    }

    private void onNewIntent_l(Intent intent) {

        LOG.W("HTCCamera", "onNewIntent: " + intent.getComponent().getClassName());

        mOnNewIntentProfTimer = Profiler.startTimer("HTCCamera.OnNewIntent");
        // A new intent counts as a fresh launch: launch and first-preview flags are re-armed, and
        // the keyguard is forced hidden.
        mIsLaunching = true;
        mIsFirstPreviewStarted = true;

        mForceHideKeyguard = true;

        this.checkByPassState();

        // The intent manager is re-initialised before the mode change and EVENT_NEW_INTENT, so
        // handlers read parameters from the new intent.
        mIntentManager.initManager(intent);

        if (this.mCameraThread != null) {
            this.mCameraThread.changeMode(this.cameraMode.getValue());
            this.mCameraThread.resetZoom(true);   // reset the zoom ratio for the new launch
        }

        this.raiseEvent(EVENT_NEW_INTENT, new IntentEventArgs(intent));

        updateSelfTimerInterval();

        // The camera is opened last, after the mode, zoom and self-timer interval have been
        // updated for this intent.
        if (this.mCameraThread != null) {
            this.mCameraThread.openCamera(cameraType.getValue());
        }

        LOG.W("HTCCamera", "onNewIntent: " + intent.getComponent().getClassName());
    }
    //endregion Activity


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.W("HTCCamera", "onActivityResult: " + resultCode);
        if(requestCode == 100){
            LOG.W("HTCCamera","onActivityResult: requestCode = AlbumGifStarter.ALBUM_REQUEST_CODE");
            AlbumGifStarter.getInst(this).handleOnActivityResult(requestCode, resultCode, data);

        }else if(requestCode == 101 && resultCode== RESULT_OK){
            LOG.W("HTCCamera","onActivityResult: requestCode = CommonActionScreen.SHAREVIA_REQUEST_CODE");
            ActivityInfo targetInfo = (data != null) ? data.resolveActivityInfo(getPackageManager(), 0) : null;
            if (targetInfo != null && targetInfo.exported) {
                startActivity(data);
            } else {
                LOG.W("HTCCamera", "onActivityResult: share target is not an exported activity");
            }

        }else if(requestCode == REQUEST_CODE_CAMERA_SETTING){
            // The preference screen stored its changes in the settings' preferences, which the
            // current settings observe; only the config it edited comes back.
            LOG.W("HTCCamera", "onActivityResult: requestCode = REQUEST_CODE_CAMERA_SETTING, config = "
                    + (data != null ? data.getStringExtra(KEY_SETTING_CONFIG) : null));
        }else {
            if(requestCode == 102 && resultCode == RESULT_OK){
                LOG.W("HTCCamera","onActivityResult: requestCode = ShoppingCameraUI.GO_NETWORK_SETTING");
            }

            if (resultCode == RESULT_OK) {
                final int iValue = requestCode;
                switch (Global.REQUEST_CODE.values()[iValue]) {
                    case INTENT_ALBUM_RESULT: {
                        this.openCaptureUI();
                        break;
                    }
                    case REQUEST_CODE_CROP_MSG:
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    default:
                        LOG.W("HTCCamera", "onActivityResult Unsupported REQUEST_CODE" + Global.REQUEST_CODE.values()[iValue]);
                    break;
                }
            }
        }
    }

    private void setMaxBrightness() {

    }

    private void setOldBrightness() {

    }

    private void changetoCameraMode(boolean isUiOnly,boolean startPreview) {
        LOG.V("HTCCamera", "Change mode to Camera, isUiOnly = " + isUiOnly);
        if (this.cameraMode.getValue() == CameraMode.Photo) {
            LOG.E("HTCCamera", "Change mode to Camera - but current mode is Camera !!");
        } else {
            this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, true);
            this.switchingCameraModeEvent.raise(this, new OneValueEventArgs<>(CameraMode.Photo));

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                this.mChangingModeHandle = this.mCameraThread.changeMode(CameraMode.Photo);
                this.mStartingPreviewHandle = this.mChangingModeHandle;
                LOG.V("HTCCamera", "changetoCameraMode() - Handle : ", this.mChangingModeHandle);
            }

            LOG.W("HTCCamera", "changetoCameraMode() - set mWaitResetSettings to true");

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                if (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED) {
                    if (startPreview) {
                        this.startPreview(null);
                    }
                } else {
                    this.mStartingPreviewBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
                    this.setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
                    this.isPreviewStarting.setValue(mPropertyOwnerKey, true);
                    this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                    this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, false);
                }
            }

            this.cameraMode.setValue(this.mPropertyOwnerKey, CameraMode.Photo);

            if (mAudioManager != null) {
                if (this.mHasAudioFocusForVideo) {
                    mAudioManager.abandonAudioFocus();

                    this.mHasAudioFocusForVideo = false;
                    LOG.V("HTCCamera", "changetoCameraMode() - Abandon audio focus for video");
                }
            }

            if(this.isActivityPaused.getValue()) this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, false);
        }
    }

    private void changetoVideoMode(boolean isUiOnly, boolean startPreview) {
        LOG.V("HTCCamera", "Change mode to Video, isUiOnly = " + isUiOnly);
        if (this.cameraMode.getValue() == CameraMode.Video) {
            LOG.E("HTCCamera", "Change mode to Video - but current mode is Video !!");
        } else {
            this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, true);
            this.switchingCameraModeEvent.raise(this, new OneValueEventArgs<>(CameraMode.Video));
            this.broadcastStopFM();
            this.broadcastStopMusic();
            this.stopNotesRecording();
            if (FeatureConfig.requestAudioFocusInVideoMode()) {
                if (this.mAudioManager != null) {
                    if (!this.mHasAudioFocusForVideo) {
                        this.mAudioManager.requestAudioFocus(1);
                        this.mHasAudioFocusForVideo = true;
                        LOG.V("HTCCamera", "changetoVideoMode() - Request audio focus for video");
                    }
                }
            }

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                this.mChangingModeHandle = this.mCameraThread.changeMode(CameraMode.Video);
                this.mStartingPreviewHandle = this.mChangingModeHandle;
                LOG.V("HTCCamera", "changetoVideoMode() - Handle : ", this.mChangingModeHandle);
            }

            LOG.W("HTCCamera", "changetoVideoMode() - set mWaitResetSettings to true");

            if (!isUiOnly && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                if (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED) {
                    if (startPreview) {
                        this.startPreview(null);
                    }
                } else {
                    this.mStartingPreviewBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
                    this.setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
                    this.isPreviewStarting.setValue(mPropertyOwnerKey, true);
                    this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                    this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, false);
                }
            }

            this.cameraMode.setValue(this.mPropertyOwnerKey, CameraMode.Video);

            if(this.isActivityPaused.getValue()) this.isSwitchingCameraMode.setValue(this.mPropertyOwnerKey, false);
        }
    }

    public final void returnRequestedMedia() {
        if (!this.isServiceMode()) {
            LOG.W("HTCCamera", "Returning media from non-service mode");
            return;
        }

        if (mCameraThread != null) {
            Uri saveUri = (mIntentManager != null) ? mIntentManager.getSaveUri() : null;
            Object cropValue = (mIntentManager != null) ? mIntentManager.getCropValue() : null;
            if (cropValue != null) {
                LOG.V("HTCCamera", "Has Crop Extras , pass to CropImage Activity");
                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    if (saveUri != null) {
                        extras.putParcelable(MediaStore.EXTRA_OUTPUT, saveUri);
                    } else {
                        extras.putBoolean("return-data", true);
                    }
                }
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setType("image/*");
                intent.setData(MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivityForResult(intent, Global.REQUEST_CODE.REQUEST_CODE_CROP_MSG.ordinal());

            } else {
                final byte[] jpegData = (mCameraThread != null) ? mCameraThread.getJpegData() : null;
                Intent intent = new Intent();
                Resolution photoResolution = null;
                Resolution thumbResolution = null;
                Bitmap squareBitmap = null;
                switch (this.mStartMode) {
                    case SquarePhoto:
                        if (jpegData != null) {
                            if (DisplayDevice.captrueFullSize()) {
                                ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                                if (captureResolutionManager != null) {
                                    photoResolution = captureResolutionManager.photoResolution.getValue();
                                }
                                if (photoResolution != null) {
                                    squareBitmap = Util.cropSquareImage(jpegData, photoResolution.getWidth(), photoResolution.getHeight(), (mIntentManager != null) ? mIntentManager.getSquarePictureSize() : DisplayDevice.DEFAULT_SQUARE_PICTURE_SIZE);
                                } else {
                                    LOG.E("HTCCamera", "returnRequestedMedia() - Cannot get photo resolution");
                                }

                                if (squareBitmap != null) {
                                    intent = intent.setAction("inline-data").putExtra("data", squareBitmap);
                                } else {
                                    LOG.E("HTCCamera", "return jpeg decode error!!");
                                }

                            } else {
                                Uri pictureUri = MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri());
                                intent.setData(pictureUri);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                LOG.W("HTCCamera", "return request:" + pictureUri);
                            }

                        } else {
                            LOG.W("HTCCamera", "square - jpeg data is null !!");
                        }
                        break;
                    case ContactsPhoto:
                        if (jpegData != null) {
                            if (DisplayDevice.captrueFullSize()) {
                                ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                                if (captureResolutionManager != null) {
                                    photoResolution = captureResolutionManager.photoResolution.getValue();
                                }
                                if (captureResolutionManager != null) {
                                    thumbResolution = captureResolutionManager.contactPhotoResolution.getValue();
                                }
                                if (photoResolution != null && thumbResolution != null) {
                                    squareBitmap = Util.cropSquareImage(jpegData, photoResolution.getWidth(), photoResolution.getHeight(), Math.min(Math.min(photoResolution.getWidth(), photoResolution.getHeight()), thumbResolution.getWidth()));
                                } else {
                                    LOG.E("HTCCamera", "returnRequestedMedia() - Cannot get photo resolution");
                                }

                                if (squareBitmap != null) {
                                    intent = intent.setAction("inline-data").putExtra("data", squareBitmap);
                                } else {
                                    LOG.E("HTCCamera", "return jpeg decode error!!");
                                }

                            } else {
                                intent.putExtra("jpeg_data", jpegData);
                            }

                        } else {
                            LOG.W("HTCCamera", "contacts - jpeg data is null !!");
                        }
                        break;
                    default:
                        if (saveUri != null) {
                            this.setResult(Activity.RESULT_OK);
                            this.saveAndFinish(saveUri, jpegData);
                            return;
                        }
                        Uri pictureUri = MediaManager.convertURI_MMPtoMP(this.mCameraThread.getLastContentUri());
                        intent.setData(pictureUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LOG.W("HTCCamera", "return request:" + pictureUri);

                        if (this.mStartMode == CameraStartMode.GenericServiceCamera) {
                            if ((this.mCameraThread != null) && (this.cameraMode.getValue() == CameraMode.Photo)) {
                                if (jpegData != null) {
                                    Bitmap pictureBitmap = Util.decodeSampledBitmap(jpegData, -1, 102400, Bitmap.Config.ARGB_8888);
                                    if (pictureBitmap != null) {
                                        intent = intent.setAction("inline-data").putExtra("data", pictureBitmap);
                                    } else {
                                        LOG.E("HTCCamera", "return jpeg decode error!!");
                                    }
                                } else {
                                    LOG.W("HTCCamera", "inline-data - jpeg data is null !!");
                                }
                            }
                        }
                        break;
                }
                if (mCameraThread != null) {
                    mCameraThread.resetJpegData();
                }
                this.setResult(Activity.RESULT_OK, intent);
                this.finish();
            }
        }
    }

    private void saveAndFinish(Uri contentUri, byte[] data) {
        if (contentUri != null) {
            LOG.W("HTCCamera", "saveAndFinish() - contentUri = '" + contentUri + "'");
            if (data != null) {
                OutputStream outputStream = null;
                if ("file".equals(contentUri.getScheme())) {
                    LOG.V("HTCCamera", "saveAndFinish() file - Check directory path");
                    FileUtility.createDirectories(Path.getDirectoryPath(contentUri.getPath()));
                }
                try {
                    LOG.V("HTCCamera", "saveAndFinish() - Opening file");
                    outputStream = this.getContentResolver().openOutputStream(contentUri);
                    LOG.V("HTCCamera", "saveAndFinish() - Writing data");
                    outputStream.write(data);
                    LOG.V("HTCCamera", "saveAndFinish() - Writing completed");

                } catch (Throwable e) {
                    LOG.E("HTCCamera", "saveAndFinish() - Cannot save data to '" + contentUri + "'", e);
                } finally {
                    LOG.V("HTCCamera", "saveAndFinish() - Closing file");
                    FileUtility.closeSilently(outputStream);
                    LOG.V("HTCCamera", "saveAndFinish() - File closed");
                }
            } else {
                LOG.E("HTCCamera", "saveAndFinish() - data = NULL");
            }
        } else {
            LOG.E("HTCCamera", "saveAndFinish() - contentUri = NULL");
        }
        this.raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        this.finish();
    }

    public final boolean isActionScreenOpen() {
        UIState uiState = this.actionScreenState.getValue();
        return uiState == UIState.Opened || uiState == UIState.Opening;
    }

    public void resetAutoCaptureTask() {
        mIsSelfPortraitTask = false;
    }

    public boolean isAutoCaptureTask(){
        return mIsSelfPortraitTask;
    }

    public Handler getMainHandler() {
        return this.mUIHandler;
    }

    public final Thread getMainThread() {
        return this.mMainThread;
    }

    public void onMediaSaved(final MediaSaveEventArgs e) {
        LOG.V("HTCCamera", "onMediaSaved() - start");
        this.raiseEvent(EVENT_MEDIA_SAVED, e);
        LOG.V("HTCCamera", "onMediaSaved() - end");
    }

    public final Duration getRequestedDurationLimit() {
        return (this.mIntentManager != null) ? this.mIntentManager.getDurationLimit() : null;
    }

    public int RequestVideoQualityLevel() {
        int result = -1;
        if (this.mIntentManager == null) {
            LOG.E("HTCCamera", "isRequestHighQualityVideo() - mIntentManager == null");
        } else {
            if (this.mIntentManager.mRequestName.equals(IntentManager.RequestName.Notes) || this.mIntentManager.mRequestName.equals(IntentManager.RequestName.Unknown_Service)) {
                result = this.mIntentManager.IsHighVideoQuality() ? 1 : 0;
            }
        }
        return result;
    }

    /**
     * Returns true when a capture was started, deferred until focus completes, queued behind a
     * running capture, or begun as a self-timer countdown; returns false when any precondition
     * rejects it. The checks run in order and the first failure wins, so earlier checks take
     * priority over later ones.
     */
    public final boolean takePicture(String source) {
        LOG.V("HTCCamera", "takePicture('", source, "')");
        if (mCameraThread == null) {
            LOG.E("HTCCamera", "takePicture() - No camera thread");
            return false;
        } else if (this.isCaptureDisabled.getValue().booleanValue()) {
            LOG.W("HTCCamera", "takePicture() - Capture is disabled");
            return false;
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E("HTCCamera", "takePicture() - Activity is pausing");
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E("HTCCamera", "takePicture() - Activity is paused");
            return false;
        } else if (this.mIdle) {
            LOG.E("HTCCamera", "takePicture() - Screen-save mode");
            return false;
        } else if (this.mCameraMenuUI != null && this.mCameraMenuUI.cameraMenuState.getValue().equals(UIState.Opened)) {
            LOG.W("HTCCamera", "CameraMenuUI is opened. Ignore this capturing.");
            return false;
        } else {
            // In GIF mode the controller is looked up again on every call, and capture is refused
            // with a toast when no temporary save path is available.
            if (sinaCamera_IsGifMode()) {
                this.mGifModeController = (GifModeController) this.mCameraThread.getComponent("Gif Mode Controller");
                if (this.mGifModeController == null) {
                    LOG.E("HTCCamera", "takePicture() - mGifModeController not found");
                    return false;
                }
                if (this.mGifModeController.getTempFileSavingPath(this) == null) {
                    ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                    if (toastManager != null) {
                        toastManager.showToast(R.string.not_enough_space);
                    } else {
                        LOG.W("HTCCamera", "takePicture() - No IToastManager interface");
                    }
                    return false;
                }
            }
            // In video mode a still is only allowed as a snapshot during an active or paused
            // recording, and not for slow motion, MMS or 4K2K resolutions; a video-mode call that
            // passes these checks falls through to the common photo checks below.
            if (this.cameraMode.getValue() == CameraMode.Video) {
                if (!DisplayDevice.supportVideoSnapshot() || (!this.recordingState.equals(RecordingState.Started) && !this.recordingState.equals(RecordingState.Paused))) {
                    LOG.E("HTCCamera", "takePicture() - Cannot take picture in video mode, recording state is " + this.recordingState);
                    return false;
                } else if (((this.mEffectManager != null ? this.mEffectManager.currentVideoScene.getValue() : null) instanceof SlowMotionScene)) {
                    LOG.E("HTCCamera", "takePicture() - Cannot take picture in slow motion mode");
                    return false;
                } else {
                    ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                    if (captureResolutionManager == null) {
                        LOG.E("HTCCamera", "takePicture() - No ICaptureResolutionManager interface");
                        return false;
                    }
                    Resolution videoResolution = captureResolutionManager.videoResolution.getValue();
                    if (videoResolution.isMmsVideo()) {
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture in MMS video recording");
                        return false;
                    } else if (videoResolution.is4K2KVideo()) {
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture in 4K2K video recording");
                        return false;
                    } else {
                        LOG.W("HTCCamera", "takePicture() - Take picture during video recording");
                    }
                }
            }
            if (!this.mStartMode.supportsPhotoMode) {
                LOG.E("HTCCamera", "takePicture() - Cannot take picture in current start mode (" + this.mStartMode + ")");
                return false;
            } else if (this.hasDialog.getValue().booleanValue()) {
                LOG.E("HTCCamera", "takePicture() - There is still a visible dialog");
                return false;
            } else if (this.hasPopupBubble.getValue().booleanValue()) {
                LOG.E("HTCCamera", "takePicture() - There is still a visible pop-up bubble");
                return false;
            } else if (this.mFocusingState == 1) {
                if (this.takingPictureState.equals(TakingPictureState.Ready)) {
                    LOG.W("HTCCamera", "takePicture() - Taking picture when focusing - mFocusingState = FOCUSING_PRESS_CAPTURE");
                    this.mFocusingState = 3;
                    if (this.cameraMode.isValueEquals(CameraMode.Photo) && !isFastShotToShotMode()) {
                        closeCaptureUI();
                    }
                    this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Starting);
                    return true;
                }
                LOG.E("HTCCamera", "takePicture() - Taking picture when focusing, but taking picture state is " + this.takingPictureState);
                return false;
            } else if (this.isSelfTimerStarted.getValue().booleanValue()) {
                closeSelfTimer();
                return false;
            } else {
                switch (this.takingPictureState.getValue()) {
                    case Ready:
                        break;
                    case Preparing:
                    case TakingPicture:
                        // In fast shot-to-shot mode the request is kept pending until the previous capture ends
                        if (this.cameraMode.isValueEquals(CameraMode.Photo) && isFastShotToShotMode() && !needsActionScreen()) {
                            LOG.W("HTCCamera", "takePicture() - Take picture immediately after previous picture is completed");
                            if (this.mPendingTakingPictureStartTime != null) {
                                LOG.W("HTCCamera", "takePicture() - Cancel previous pending taking picture");
                            }
                            // Only the latest pending request is kept; a second request during the
                            // same capture overwrites the earlier timestamp rather than queueing
                            // another.
                            this.mPendingTakingPictureStartTime = SystemClock.elapsedRealtime();
                            this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                            return true;
                        }
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture immediately after previous picture is completed");
                        return false;
                    case Starting:
                        // Only a capture requested while focusing may go on from the starting state
                        if (this.mFocusingState == 3 || this.mFocusingState == 2) {
                            break;
                        }
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture due to current taking picture state : " + String.valueOf(this.takingPictureState.getValue()));
                        return false;
                    default:
                        LOG.E("HTCCamera", "takePicture() - Cannot take picture due to current taking picture state : " + String.valueOf(this.takingPictureState.getValue()));
                        return false;
                }
                if (this.isCaptureUIBlocked.getValue().booleanValue()) {
                    LOG.E("HTCCamera", "takePicture() - Captutre UI is blocked");
                    return false;
                }
                boolean z;
                // Reaching this point consumes any pending fast shot-to-shot request.
                this.mPendingTakingPictureStartTime = null;
                this.mTakePictureStartProfTimer = Profiler.startTimer("HTCCamera.takePicture.start");
                // Contacts-photo start mode skips the storage check; every other mode needs
                // storage OK, otherwise the failure is reported through onTakingPictureFailed.
                if (this.mStartMode == CameraStartMode.ContactsPhoto || this.storageState.getValue() == StorageState.OK) {
                    LOG.W("HTCCamera", "takePicture() - Block Capture UI");
                    // The UI block taken here is released in closeSelfTimer when a countdown is
                    // cancelled; the capture paths below keep the handle.
                    this.mTakingPictureBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Taking picture", 1);
                    boolean isPhotoMode = this.cameraMode.isValueEquals(CameraMode.Photo);
                    // When focusing already moved to state 3, the capture UI was closed in that
                    // branch, so it is not closed twice.
                    if (isPhotoMode && this.mFocusingState != 3 && !isFastShotToShotMode()) {
                        closeCaptureUI();
                    }
                    this.lastTakingPictureTriggerSource.setValue(this.mPropertyOwnerKey, source);
                    this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Starting);
                    // The self timer only applies to photo mode; video snapshots always capture at
                    // once.
                    int countDownSeconds = isPhotoMode ? (int) getProperty(PROPERTY_SELF_TIMER_INTERVAL).getSeconds() : 0;
                    // Face-triggered captures ignore the self timer so they fire at the moment of
                    // detection.
                    if (countDownSeconds > 0 && source.equals("Auto face Capture")) {
                        LOG.W("HTCCamera", "takePicture() - Trigger by FACE_TAKEPICTURE, Ingore SelfTimer");
                        countDownSeconds = 0;
                    }
                    if (countDownSeconds > 0) {
                        // Countdown sounds are loaded once and kept; a non-null
                        // mCountDownSoundHandle marks them as already loaded.
                        if (!(this.mAudioManager == null || this.mCountDownSoundHandle != null)) {
                            if (FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound()) {
                                this.mCountDownSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_sound_kddi);
                                this.mCountDownSoundMiddleHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_middle_sound_kddi);
                                this.mCountDownEndSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_end_sound_kddi);
                                this.mCountDownZeroSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.takepicturesound_kddi);
                            } else {
                                this.mCountDownSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_sound);
                                this.mCountDownSoundMiddleHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_middle_sound);
                                this.mCountDownEndSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.countdown_end_sound);
                                this.mCountDownZeroSoundHandle = this.mAudioManager.loadSoundToMemory(R.raw.takepicturesound);
                            }
                        }
                        // Storage is checked again before the countdown starts, since the picture
                        // is taken only when the timer ends.
                        this.mCameraThread.checkStorageState(true);
                        this.mCountDownTimerHandle = this.mCountDownTimer.startCountDown("HTCCamera takePicture", countDownSeconds, null, null);
                        z = true;
                    } else {
                        if (this.mRotationManager != null) {
                            // Rotation is locked for the duration of the capture; the handle is
                            // kept in mTakingPictureLockHandle.
                            this.mTakingPictureLockHandle = this.mRotationManager.lockRotation("Taking picture", null);
                        }
                        if (isPhotoMode) {
                            // In photo mode the preview is treated as stopped once the capture
                            // begins.
                            resetPreviewState();
                            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
                        }
                        this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.TakingPicture);
                        LOG.V("HTCCamera", "takePicture() - Take picture");
                        this.mCurrentPhotoCaptureHandle = this.mCameraThread.takePicture(true);
                        z = true;
                    }
                } else {
                    onTakingPictureFailed(new CaptureEventArgs(null, CaptureFailedReason.StorageError));
                    z = false;
                }
                return z;
            }
        }
    }

    /**
     * Returns true only when recording may proceed immediately. When focus is in progress and
     * cannot be cancelled, and the capture mode is not split capture, the request is recorded as
     * focusing state 4 with recordingState Starting and false is returned, so the caller must not
     * start the recorder itself.
     */
    public final boolean prepareRecording() {
        if (this.isCaptureDisabled.getValue().booleanValue()) {
            LOG.W("HTCCamera", "prepareRecording() - Capture is disabled");
            return false;
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E("HTCCamera", "prepareRecording() - Activity is pausing");
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E("HTCCamera", "prepareRecording() - Activity is paused");
            return false;
        } else {
            // Recording may only be prepared while no picture is being started or taken, and while
            // recording is Ready, Started or Paused.
            switch (this.takingPictureState.getValue()) {
                case Ready:
                case Preparing:
                    switch (this.recordingState.getValue()) {
                        case Ready:
                        case Started:
                        case Paused:
                            if (this.mStartMode.supportsVideoMode) {
                                // The 4K2K and Full HD checks run in that order; each failure
                                // shows its own overheating toast.
                                if (canTrigger4K2KRecord()) {
                                    if (canTriggerFullHDRecord()) {
                                        if (this.mFocusingState == 1) {
                                            // During an active or paused recording, focus is
                                            // cancelled where the device allows it, and recording
                                            // proceeds.
                                            if (DisplayDevice.canCancelFocus() && (this.recordingState.equals(RecordingState.Started) || this.recordingState.equals(RecordingState.Paused))) {
                                                cancelAutoFocus();
                                                LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                                            } else if (this.mCaptureModeManager == null || !(this.mCaptureModeManager.captureMode.getValue() instanceof SplitCaptureMode)) {
                                                LOG.W("HTCCamera", "Press Capture when focusing - mFocusingState = FOCUSING_PRESS_RECORD");
                                                this.mFocusingState = 4;
                                                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Starting);
                                                closeCaptureUI();
                                                return false;
                                            } else {
                                                if (DisplayDevice.canCancelFocus()) {
                                                    cancelAutoFocus();
                                                }
                                                LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                                            }
                                        }
                                        return true;
                                    }
                                    LOG.W("HTCCamera", "prepareRecording() - Cannot Trigger FullHD video record due to Battery Temperature too high ");
                                    ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                                    if (toastManager != null) {
                                        toastManager.showToast(R.string.unable_to_recprd_at_FullHD_because_your_phone_is_overheating);
                                    } else {
                                        LOG.W("HTCCamera", "triggerRecord() -canTriggerFullHDRecord() is false - No IToastManager interface");
                                    }
                                    return false;
                                }
                                LOG.E("HTCCamera", "prepareRecording() - Cannot Trigger 4K2K video record due to Battery Temperature too high ");
                                ToastComponent toastManager = this.mComponentManager.getComponent(ToastComponent.class);
                                if (toastManager != null) {
                                    toastManager.showToast(R.string.unable_to_record_at_4K_because_your_phone_is_overheating);
                                } else {
                                    LOG.W("HTCCamera", "triggerRecord() -canTrigger4K2KRecord() is false - No IToastManager interface");
                                }
                                return false;
                            }
                            LOG.E("HTCCamera", "prepareRecording() - Cannot record video in current start mode (" + this.mStartMode + ")");
                            return false;
                        default:
                            LOG.E("HTCCamera", "prepareRecording() - Recording state is " + this.recordingState.getValue());
                            return false;
                    }
                default:
                    LOG.E("HTCCamera", "prepareRecording() - Taking picture state is " + this.takingPictureState.getValue());
                    return false;
            }
        }
    }

    public void openCaptureUI() {
        LOG.V("HTCCamera", "openCaptureUI()");
        // The result of setValue is ignored; opening an already open capture UI has no further
        // effect here.
        if (!this.isCaptureUIOpen.setValue(this.mPropertyOwnerKey, Boolean.valueOf(true))) {
        }
    }

    public void closeCaptureUI() {
        LOG.V("HTCCamera", "closeCaptureUI()");
        if (!this.isCaptureUIOpen.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false))) {
        }
    }
    /**
     * Publishes autofocus capability, defaulting both flags to false when no camera thread or
     * controller is available.
     */
    private void checkCameraFocusType() {
        CameraController mCameraController;
        boolean hasAutoFocus = false;
        boolean isContinousAFSupported = false;
        if (this.mCameraThread != null && (mCameraController = this.mCameraThread.getCameraController()) != null) {
            hasAutoFocus = mCameraController.hasAutoFocus();
            isContinousAFSupported = mCameraController.isPictureCAFSupported();
        }
        this.hasAutoFocus.setValue(this.mPropertyOwnerKey, Boolean.valueOf(hasAutoFocus));
        this.isContinuousAFSupported.setValue(this.mPropertyOwnerKey, Boolean.valueOf(isContinousAFSupported));
    }

    /**
     * Looks up View.NAVIGATION_BAR_TRANSIENT by reflection once and caches it in the static field.
     * Returns false when the field cannot be read; the lookup is then tried again on the next call
     * because the cache stays null.
     */
    final boolean checkNavigationBarTransientFlagValue() {
        if (NAVIGATION_BAR_TRANSIENT == null) {
            try {
                NAVIGATION_BAR_TRANSIENT = View.class.getField("NAVIGATION_BAR_TRANSIENT").getInt(null);
            } catch (Exception e) {
                LOG.E("HTCCamera", "checkNavigationBarTransientFlagValue() - Error when get navigation bar flags");
                e.printStackTrace();
                return false;
            }
            LOG.V("HTCCamera", "checkNavigationBarTransientFlagValue() - NAVIGATION_BAR_TRANSIENT: ", String.format("%x", NAVIGATION_BAR_TRANSIENT));
        }
        return true;
    }

    /**
     * Cancels the self-timer countdown and undoes the state set up in takePicture: the picture
     * state goes back to Ready, or to Preparing when the activity is paused; the capture UI
     * reopens; audio focus is released; and the capture UI block is removed.
     */
    public final void closeSelfTimer() {
        LOG.V("HTCCamera", "closeSelfTimer() - start");
        if (!this.isSelfTimerStarted.getValue().booleanValue()) {
            LOG.W("HTCCamera", "Self timer is not started");
            return;
        }
        this.mCountDownTimer.stopCountDown(this.mCountDownTimerHandle);
        if (this.takingPictureState.getValue() == TakingPictureState.Starting) {
            if (this.isActivityPaused.getValue().booleanValue()) {
                this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            } else {
                this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
            }
        }
        openCaptureUI();
        resetAutoCaptureTask();
        if (!(this.mAudioManager == null || !this.mHasAudioFocusForSelfTimer)) {
            this.mAudioManager.abandonAudioFocus();
            this.mHasAudioFocusForSelfTimer = false;
        }
        LOG.W("HTCCamera", "UnBlock Capture UI - close self timer");
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mTakingPictureBlockHandle);
        this.mTakingPictureBlockHandle = null;
        LOG.V("HTCCamera", "closeSelfTimer() - end");
    }

    /**
     * Stops the once-a-second recording time updates; it is safe to call with no handler.
     */
    private void stopRecordingIndicator() {
        LOG.V("HTCCamera", "stopRecordingIndicator()");
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
    }

    public final void triggerRecord() {
        triggerRecord(true);
    }

    public final void triggerRecord(boolean isCapturingSnapshot) {
        LOG.V("HTCCamera", "triggerRecord() - start");
        if (isCaptureUIBlocked.getValue())  {
            LOG.W("HTCCamera", "triggerRecord() - end, UI Block !!!");
        } else if (isActionScreenOpen()) {
            LOG.W("HTCCamera", "triggerRecord() - end, action screen open !!!");
        } else if(!canTrigger4K2KRecord()) {
            LOG.W("HTCCamera", "triggerRecord() - end, battery overheat for 4K2K video");
            ToastComponent toastManager = mComponentManager.getComponent(ToastComponent.class);
            if(toastManager != null) {
                toastManager.showToast(R.string.unable_to_record_at_4K_because_your_phone_is_overheating);
            } else {
                LOG.W("HTCCamera", "triggerRecord() -canTrigger4K2KRecord() is false - No IToastManager interface");
            }
        } else if(!canTriggerFullHDRecord()) {
            LOG.W("HTCCamera", "triggerRecord() - end, battery overheat for FULLHD video");
            ToastComponent toastManager = mComponentManager.getComponent(ToastComponent.class);
            if(toastManager != null) {
                toastManager.showToast(R.string.unable_to_recprd_at_FullHD_because_your_phone_is_overheating);
            } else {
                LOG.W("HTCCamera", "triggerRecord() -canTriggerFullHDRecord() is false - No IToastManager interface");
            }
        } else {
            switch (recordingState.getValue()) {
            case Ready:
                boolean captureDisabled = isCaptureDisabled.getValue();
                if(captureDisabled) {
                    LOG.W("HTCCamera", "triggerRecord() - Capture is disabled");
                    return;
                }
            // Falls through from Ready once capture is enabled; Starting is also re-entered after
            // a mode switch sets it, so the second pass actually starts the recorder.
            case Starting:
                // The rotation lock is taken once per recording; a non-null handle means an
                // earlier pass already locked it.
                if(mRecordingLockHandle == null) {
                    LOG.W("HTCCamera", "triggerRecord() - Lock rotation");
                    if (mRotationManager != null) {
                        Resolution resolution;
                        ICaptureResolutionManager resolutionManager = mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);

                        if (resolutionManager != null) {
                            resolution = resolutionManager.videoResolution.getValue();
                        }

                        // Without a resolution manager, or when icons cannot rotate, rotation is
                        // locked to Landscape; otherwise null is passed as the lock target.
                        UIRotation lockRota = (resolutionManager == null) ? UIRotation.Landscape : (!DisplayDevice.supportIconRotate() ? UIRotation.Landscape : null);
                        mRecordingLockHandle = mRotationManager.lockRotation("Recording", lockRota);
                    }
                }

                // The flag keeps focus from being requested twice when this path runs again after
                // a mode switch.
                if(FeatureConfig.requestAudioFocusWhileRecording() && !mHasAudioFocusForVideo && mAudioManager != null) {
                    mAudioManager.requestAudioFocus(1);
                    mHasAudioFocusForVideo = true;
                    LOG.V("HTCCamera", "triggerRecord() - Request audio focus for video");
                }

                // switch camera mode if is not in video mode
                if (!cameraMode.isValueEquals(CameraMode.Video)) {
                    LOG.W("HTCCamera", "triggerRecord() - Switch to video mode");
                    boolean bTo = switchMode(CameraMode.Video);
                    if (!bTo) {
                        // On a failed switch, audio focus taken above is released unless the
                        // device keeps focus for the whole of video mode.
                        if(mHasAudioFocusForVideo && !FeatureConfig.requestAudioFocusInVideoMode()) {
                            if (mAudioManager != null) {
                                mAudioManager.abandonAudioFocus();
                            }
                            mHasAudioFocusForVideo = false;
                            LOG.W("HTCCamera", "triggerRecord() - Abandon audio focus for video");
                        }
                        onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.Unknown));
                        return;
                    }
                    // Marks that recording began from photo mode.
                    mIsRecordingInPhotoMode = true;
                    recordingState.setValue(mPropertyOwnerKey, RecordingState.Starting);
                    return;
                }

                LOG.I("[ANALYTIC_com.htc.camera]", "[press_jogball]recording");

                // Each check below stops before the UI is blocked or the state moves past its
                // current value, so a refusal leaves nothing to undo.
                if(hasDialog.getValue() || hasPopupBubble.getValue()) {
                    onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.HasPopupOrDialog));
                    return;
                }

                if (storageState.getValue() != StorageState.OK) {
                    onRecordingFailed(new CaptureEventArgs(null, CaptureFailedReason.StorageError));
                    return;
                }

                if(isPowerWarning()) {
                    LOG.W("HTCCamera", "triggerRecord() - end, PowerWarning !!!");
                    return;
                }

                // From here the order matters: the UI is blocked and the state set to Starting
                // before the recorder is asked to start, so no second trigger can slip in while it
                // starts.
                setBlockPowerWarning(true);
                LOG.W("HTCCamera", "Block Capture UI - Start Recorder");
                blockCaptureUIForRecording("Start recording");
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Starting);
                boolean disableContinuousAutoFocus = isContinuousAFSupported.getValue()
                        && getProperty(PROPERTY_SETTINGS).lockFocusInVideo.getValue();
                if (disableContinuousAutoFocus) {
                    LOG.W("HTCCamera", "triggerRecord() - Disable continuous auto-focus for recording");
                    if(mAutoFocusController != null) {
                        // An older disable handle is handed back first so only one continuous-AF
                        // disable is held at a time.
                        if(mContiAFDisableHandle != null) {
                            mAutoFocusController.enableContinuousAutoFocus(mContiAFDisableHandle);
                        }
                        mContiAFDisableHandle = mAutoFocusController.disableContinuousAutoFocus();
                    }
                }

                mCurrentVideoCaptureHandle = mCameraThread.startVideoRecording();
                closeCaptureUI();
                // The G-sensor stays off while recording; the Started/Paused branch turns it back
                // on.
                mCanGSensorEnabled = false;
                stopAccelerometer();
                break;
            case Started:
            case Paused:
                // Stopping is also refused while capture is disabled.
                boolean isCaptureDisable = isCaptureDisabled.getValue();
                if(isCaptureDisable) {
                    LOG.W("HTCCamera", "triggerRecord() - Capture is disabled");
                    return;
                }

                LOG.I("[ANALYTIC_com.htc.camera]", "[press_jogball]stop_record");
                // The state moves to Stopping and the UI is blocked before the stop request, for
                // the same reason as on start.
                recordingState.setValue(mPropertyOwnerKey, RecordingState.Stopping);
                LOG.W("HTCCamera", "Block Capture UI - Stop Recorder");
                blockCaptureUIForRecording("Stop recording");
                mCameraThread.stopVideoRecording(mCurrentVideoCaptureHandle, isCapturingSnapshot, false);


                stopRecordingIndicator();
                mCanGSensorEnabled = true;

                // The accelerometer restarts only if some user still holds a count on it.
                if(mGSensorUsageCounter > 0) {
                    startAccelerometer();
                }
                break;
            // Transitional states such as Starting via Stopping, Pausing or Resuming are ignored.
            default:
                LOG.W("HTCCamera", "triggerRecord() - current state is " + recordingState.getValue());
                break;
            }
            LOG.V("HTCCamera", "triggerRecord() - end");
        }
    }

    public final void pauseVideoRecord() {
        // Pausing is allowed only from Started and while the capture UI is not blocked.
        if(!recordingState.equals(RecordingState.Started)) {
            LOG.W("HTCCamera", "pauseVideoRecord() - recordingState is not Started");
            return;
        }

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "pauseVideoRecord() - CaptureUI is Blocked");
            return;
        }

        // The state is set before the thread call so the UI reflects Pausing at once.
        recordingState.setValue(mPropertyOwnerKey, RecordingState.Pausing);
        if (mCameraThread != null) {
            mCameraThread.pauseVideoRecording();
        }
        // the blocking action that is required by pauseVideoRecording() should put here
        blockCaptureUIForRecording("Pausing recording");
    }

    public final void resumeVideoRecord() {
        // Resuming is allowed only from Paused and while the capture UI is not blocked.
        if(!recordingState.equals(RecordingState.Paused)) {
            LOG.W("HTCCamera", "resumeVideoRecord() - recordingState is not Paused");
            return;
        }

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "pauseVideoRecord() - CaptureUI is Blocked");
            return;
        }

        recordingState.setValue(mPropertyOwnerKey, RecordingState.Resuming);
        if(mCameraThread != null) {
            mCameraThread.resumeVideoRecording();
        }
        // the blocking action that is required by resumeVideoRecording() should put here
        blockCaptureUIForRecording("Resuming recording");
    }
    
    /**
     * Only one recording block is held at a time; a second call while one is held keeps the first
     * reason and handle.
     */
    private void blockCaptureUIForRecording(String reason) {
        if (mRecordingBlockHandle == null) {
            mRecordingBlockHandle = mCaptureUIBlockManager.blockCaptureUI(reason, 1);
        }
    }
    
    /**
     * Safe to call more than once; the handle is cleared so the next block can be taken.
     */
    private void unblockCaptureUIForRecording() {
        if (mRecordingBlockHandle != null) {
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Listeners get first chance at the key; a handled key is consumed here.
        KeyEventArgs args = new KeyEventArgs(event);
        keyDownEvent.raise(this, args);
        if(args.isHandled()) {
            return true;
        }

        // camera and F1 key presses are consumed without further handling
        if(event.getKeyCode() == KeyEvent.KEYCODE_CAMERA || event.getKeyCode() == KeyEvent.KEYCODE_F1) {
            return true;
        }

        // focusing state 1: focusing is running
        if((mFocusingState == 1) 
                && ( keyCode == KeyEvent.KEYCODE_CAMERA 
                || keyCode == KeyEvent.KEYCODE_F1 
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
                || keyCode == KeyEvent.KEYCODE_ENTER 
                || keyCode == KeyEvent.KEYCODE_BACK)) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first press (repeat count 0) cancels focus, so a held back key does not
                // cancel repeatedly.
                if(DisplayDevice.canCancelFocus() && event.getRepeatCount() < 1) { // only process repeat 0 event
                    cancelAutoFocus();
                    LOG.W("HTCCamera", "UnBlock Capture UI - press back key and cancel focus");
                }
            } else {
                if(keyCode == KeyEvent.KEYCODE_CAMERA 
                        || keyCode == KeyEvent.KEYCODE_F1) {
                    if (event.getRepeatCount() > 0) {
                        return true;
                    }
                }
                // When focus cannot be cancelled, or no recording is running, the press is queued
                // as state 3 and acted on after focusing ends.
                if(!DisplayDevice.canCancelFocus() || (recordingState.getValue() != RecordingState.Started)) {
                    LOG.W("HTCCamera", "Press Capture when focusing - mFocusingState = FOCUSING_PRESS_CAPTURE");
                    mFocusingState = 3;
                    closeCaptureUI();
                    return true;
                } else {
                    cancelAutoFocus();
                    LOG.W("HTCCamera", "UnBlock Capture UI - stop recorder and cancel focus");
                }
            }
        }

        // While the capture UI is blocked every remaining key is swallowed.
        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "onKeyDown - UI Block !!!" + keyCode);
            return true;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back first stops a running or paused recording, then closes a self timer, and only
            // then arms quitting.
            if (recordingState.equals(RecordingState.Started)
                    || recordingState.equals(RecordingState.Paused)) {
                LOG.V("HTCCamera", "Press back key to stop video recording");
                triggerRecord();
                return true;
            } else if(isSelfTimerStarted.getValue()) {
                closeSelfTimer();
                return true;
            } else if (event.getRepeatCount() >= 1) {
            } else if(!isServiceMode()) {
                // The quit is only armed here; onKeyUp finishes it if the press was not cancelled.
                mIsBackQuit = true;
            }
            break;
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_F1:
            // Held camera/F1 keys are ignored; a first press falls through to the center/enter
            // handling.
            if (event.getRepeatCount() > 0) {
                return true;
            }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // While idle the key only wakes the camera and never captures.
            if(mIdle) {
                // UI not wake up, the action of this key is active camera
                if(mScreensave != null && mScreensave.getVisibility() == View.VISIBLE) {
                    LOG.V("HTCCamera", "screen save mode -- action key pressed so activate camera");
                    activate();
                }
                LOG.W("HTCCamera", "save screen - block capture key");
                return true;
            }
            // UI wake up
            if(isSelfTimerStarted.getValue()) {
                closeSelfTimer();
                return true;
            }
            if(mIsSipExist) {
                LOG.I("HTCCamera", "SIP is shown, not handle center button");
                return true;
            }
            if (cameraMode.getValue() == CameraMode.Photo) {
                LOG.V("HTCCamera", "Press center button to take picture");
            } else {
                LOG.V("HTCCamera", "Press center button to start video recording");
                triggerRecord();
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys are consumed whenever they are mapped to a camera action.
            if (!getProperty(PROPERTY_SETTINGS).volumeKeyControlType.equals(VolumeKeyType.None)) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (event.getRepeatCount() > 0) {
                return true;
            }

            if(mCameraThread == null) {
                LOG.W("HTCCamera", "!! Menu Key block !! - mCameraThread = null");
                return true;
            }
            // The menu key is consumed in every case here; these checks only choose the log line.
            if(isCaptureUIBlocked.getValue() || (recordingState.getValue() != RecordingState.Ready) || mIdle || isActionScreenOpen()) {
                LOG.W("HTCCamera", "!! Menu Key block !!");
                return true;
            }
            return true;
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyEventArgs args = new KeyEventArgs(event);
        keyUpEvent.raise(this, args);
        if(args.isHandled()) {
            LOG.V("HTCCamera", "KeyUp event is handled by event handler");
            return true;
        }

        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only a first back release can finish the activity, and only after a matching armed,
            // uncancelled press.
            if (event.getRepeatCount() < 1) {
                if (mIsBackQuit && !event.isCanceled()) {
                    raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
                }
                mIsBackQuit = false;
                return super.onKeyUp(keyCode, event);
            }
            break;
        default:
            break;
        }
        // Any other key release disarms a pending back quit.
        mIsBackQuit = false;

        if(isCaptureUIBlocked.getValue()) {
            LOG.W("HTCCamera", "onKeyUp - UI Block !!!" + keyCode);
            return true;
        }

        switch(keyCode) {
        case KeyEvent.KEYCODE_MENU:
            return true;
        default:
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly so back still
        // leaves the screen.
        try {
            super.onBackPressed();
        } catch(Exception e) {
            LOG.W("HTCCamera",e + " onBackPressed - direct call finish()!");
            finish();
        }
    }

    final void unlock2A() {
        LOG.V("HTCCamera", "unlock2A()");
        // A pending MSG_LOCK_2A is dropped before unlocking so it cannot act after the locks are
        // gone.
        HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_LOCK_2A);

        if(mAutoFocusController != null) {
            // Both handles are cleared even when the controller is missing, so a later lock starts
            // clean.
            mAutoFocusController.unlockAutoFocus(m_FocusLockHandle);
        }
        m_FocusLockHandle = null;

        IImageSettingsController settingsController = getComponentManager().getComponent(IImageSettingsController.class);
        if(settingsController != null) {
            settingsController.unlockAutoExposure(m_AecLockHandle);
        }
        m_AecLockHandle = null;
    }

    /**
     * Locks focus and exposure together for a long touch; unlock2A releases both.
     */
    private void lock2A () {
        LOG.V("HTCCamera", "lock2A()");
        if(mAutoFocusController != null) {
            m_FocusLockHandle = mAutoFocusController.lockAutoFocus("Long touch Focus");
        }

        IImageSettingsController settingsController = getComponentManager().getComponent(IImageSettingsController.class);
        if(settingsController != null) {
            m_AecLockHandle = settingsController.lockAutoExposure("Long touch Focus");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until all permissions are granted, touches go to the default Activity handling only.
        if (!mHTCCameraHasAllPermission) {
            return super.onTouchEvent(ev);
        }
        return handleTouchEvent(ev);
    }

    /**
     * Focus needs a running camera thread and an idle, unobstructed UI with preview started and
     * ready to take a picture. Zoe recording mode drops the capture-block, picture-ready and
     * preview-started conditions.
     */
    public boolean canTriggerFocus() {
        if (mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
            return false;
        }

        // while recording, focus is allowed even if capture UI is blocked or preview is not started
        boolean isRecording = mZoeController != null && mZoeController.isRecordingMode.getValue();

        return (!isCaptureUIBlocked.getValue() || isRecording)
                && (mCameraThread.takingPictureState.isValueEquals(TakingPictureState.Ready) || isRecording)
                && !isSelfTimerStarted.getValue()
                && !mIdle
                && !isActionScreenOpen()
                && !hasPopupBubble.getValue()
                && !hasDialog.getValue()
                && !mIsSipExist
                && mIsUIReady
                && (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED || isRecording);
    }

    /**
     * Sensor focus also needs auto focus enabled in settings, sensor focus enabled, a zero disable
     * counter and no recent screen touch.
     */
    public boolean canSensorFocus() {
        if (mCameraThread == null)
            return false;

        if (mSensorFocusDisabledCounter > 0) {
            return false;
        }

        if (!getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED)) {
            return false;
        }

        if (!canTriggerFocus())
            return false;

        return mEnableSensorFocus && !mIsTouchScreen;
    }

    public boolean canFaceFocus() {
        return canSensorFocus() && !focusMode.isValueEquals(AutoFocusMode.Touch);
    }

    public int getFocusingState() {
        return mFocusingState;
    }

    /**
     * Touch entry point for the preview. An ACTION_DOWN while a focus is running (state 1) cancels
     * that focus first when the device allows it, so the tap can go on to capture. Returns true
     * without reaching the default handler whenever the UI is blocked, the SIP is shown or the
     * action screen is open.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        // Receive all events when autofocus is running.
        // If action down during autofocus, cancel autofocus to take photo.
        if (DisplayDevice.canCancelFocus() && mFocusingState == 1 &&
                event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set only for the length of cancelAutoFocus() so that code reached from the cancel
            // can tell it came from a touch. Cleared right after.
            m_CancelFocusFromTouch = true;
            cancelAutoFocus();
            m_CancelFocusFromTouch = false;
            LOG.W("HTCCamera", "handleTouchEvent() - UnBlock Capture UI, touch down and cancel focus");
        }

        // touch during recording is allow
        if (isCaptureUIBlocked.getValue() && !m_NeedTapCapture
                && mZoeController != null && !mZoeController.isRecordingMode.getValue()) {
            // While the capture UI is blocked, pending MSG_LOCK_2A and MSG_TOUCH_FOCUS
            // messages are dropped on every action except MOVE. A queued focus must not fire after
            // the block lifts. A pending tap capture or Zoe recording lets the touch pass through
            // this check.
            LOG.W("HTCCamera", "handleTouchEvent() - UI Block !!!");
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_LOCK_2A);
                HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS);
            }
            return true;
        }

        if (mIsSipExist == true) {
            LOG.I("HTCCamera", "handleTouchEvent() - SIP is shown, UI Block !!!");
            return true;
        }

        if (isActionScreenOpen()) {
            LOG.W("HTCCamera", "handleTouchEvent() - Action screen is opened");
            return true;
        }


        // Multi-touch goes to the pinch detector only when no self timer runs and the camera type
        // supports pinch. Any queued single-finger touch focus is removed first, so a pinch never
        // also focuses.
        if (event.getPointerCount() != 1 && !isSelfTimerStarted.getValue() &&
                ((cameraType.getValue().isMainCamera() || FeatureConfig.supportSameFeaturesForAllCameras()) && mScaleDetector != null)) {
            if (HandlerUtils.hasMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS)) {
                LOG.V("HTCCamera", "handleTouchEvent() - Remove MSG_TOUCH_FOCUS");
                HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS);
            }

            // A new pinch starts from zero span and zero base zoom. These are reset only while no
            // scale gesture is in progress, so an ongoing pinch keeps its baseline.
            if (!mScaleDetector.isInProgress()) {
                LOG.V("HTCCamera", "handleTouchEvent() - set mInitSpan to 0 ");
                mInitSpan = 0;
                mBaseZoom = 0;
            }
            mScaleDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // Taps inside the expanding menu bounds skip all touch-focus handling, including
                // tap capture and unlock2A().
                if (!isTouchRegionCanTriggerTouchFocus(event)) {
                    LOG.V("HTCCamera", "handleTouchEvent() - touch upon menubar, skip touch-focus");
                    break;
                }

                mCloseTouchEvent = false;

                mLastTouchDownTime = SystemClock.elapsedRealtime();
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN");

                // send MSG_TOUCH_FOCUS after 300ms
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN - send MSG_TOUCH_FOCUS");
                // Focus is delayed 300 ms so that ACTION_UP can fire it early, and a pinch can
                // remove it. Resending replaces any earlier pending focus message.
                if (!isActionScreenOpen())
                    HandlerUtils.resendMessageObjectDelayed(mUIHandler, MainHandler.MSG_TOUCH_FOCUS, 0, 0,
                            new Object[]{(int) event.getX(), (int) event.getY()}, 300);

                if (isTapCaptureEnabled()) {
                    // Tap capture is armed only while a focus is running, on a non-main camera, or
                    // while the touch focus posted just above is still queued. In practice the
                    // queued message is normally present at this point. A second DOWN while armed
                    // keeps the first down point.
                    if (isAutoFocusing() || !cameraType.getValue().isMainCamera() || HandlerUtils.hasMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS)) {

                        if (m_NeedTapCapture) {
                            LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - m_NeedTapCapture is already set to true.");
                            break;
                        } else {
                            LOG.V("HTCCamera", "handleTouchEvent() : ACTION_DOWN - set m_NeedTapCapture to true.");
                            m_NeedTapCapture = true;
                            m_TouchCaptureFingerDownPoint = new PointF(event.getX(), event.getY());
                        }
                    } else {
                        LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - isAutoFocusing() is false.");
                        break;
                    }
                }
                // Reached on a normal touch-focus tap and when tap capture gets armed, but not
                // after an early break.
                unlock2A();
                break;
            }
            case MotionEvent.ACTION_UP:
                LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP");
                // mCloseTouchEvent is cleared only on a DOWN outside the menu. When it is set, UP
                // and MOVE are ignored.
                if (mCloseTouchEvent)
                    break;
                HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_LOCK_2A);
                // A release before the 300 ms delay runs the focus at once at the release point.
                // It is skipped while touch focus is disabled by a positive counter.
                if (HandlerUtils.hasMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS)) {
                    LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - There is pending touch focus, trigger it now");
                    HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS);
                    if (mTouchFocusDisabledCounter <= 0) {
                        takeFocus((int) event.getX(), (int) event.getY());
                    } else {
                        LOG.W("HTCCamera", "handleTouchEvent() : ACTION_DOWN - Will not take focus due to Touch Focus is disabled.");
                    }
                }

                if (isTapCaptureEnabled()) {
                    // A pinch during the gesture cancels tap capture. A running self timer also
                    // makes a plain tap take the picture.
                    if (!mIsPinchZoomed) {
                        if (m_NeedTapCapture || isSelfTimerStarted.getValue()) {
                            LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - m_NeedTapCapture is true || isSelfTimerStarted, take picture.");
                            takePicture("Tap Capture");
                        }
                    } else {
                        LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - ,isPinchZoomed is " + mIsPinchZoomed);
                    }
                    LOG.V("HTCCamera", "handleTouchEvent() : ACTION_UP - set m_NeedTapCapture to false.");
                    m_NeedTapCapture = false;
                    m_TouchCaptureFingerDownPoint = null;
                }

                mIsPinchZoomed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCloseTouchEvent)
                    break;
                if (m_NeedTapCapture) {
                    // tap capture is dropped once the finger moves 7% of the screen diagonal
                    m_NeedTapCapture = Util.distanceBetweenPoints(m_TouchCaptureFingerDownPoint, new PointF(event.getX(), event.getY())) / SCREEN_DIAGONAL_LENGTH < 0.07;
                }
                break;
        }
        // Every event that gets past the early returns also reaches Activity.onTouchEvent, and
        // that result is returned.
        return super.onTouchEvent(event);
    }

    private boolean isTapCaptureEnabled() {
        CameraSettings setting = this.getProperty(HTCCamera.PROPERTY_SETTINGS);
        // Each camera side has its own tap-capture setting, and tap capture works only in Photo
        // mode.
        return (setting.getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED) && cameraType.getValue().isMainCamera() ||
                setting.getProperty(CameraSettings.PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED) && cameraType.getValue().isFrontCamera()) &&
                cameraMode.isValueEquals(CameraMode.Photo);
    }

    private boolean isTouchRegionCanTriggerTouchFocus(MotionEvent event) {
        IExpandableMenuUI component = mComponentManager.getComponent(IExpandableMenuUI.class);
        boolean ret = true;
        if (component != null) {
            Rect boundary = component.getExpandableMenuBounds();
            // Strict comparisons in raw screen coordinates, so a touch exactly on the menu edge
            // still triggers focus.
            ret = !((event.getRawX() > boundary.left) &&
                    (event.getRawX() < boundary.right) &&
                    (event.getRawY() > boundary.top) &&
                    (event.getRawY() < boundary.bottom));
        }
        return ret;
    }

    public boolean canTriggerBurstshot() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDoBurstShot();
        } else {
            return true;
        }
    }

    public boolean canTrigger4K2KRecord() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDo4K2KVideo();
        } else {
            return true;
        }
    }

    public boolean canTriggerFullHDRecord() {
        if (mBatteryTempManager != null) {
            return mBatteryTempManager.canDoFULLHDVideo();
        } else {
            return true;
        }
    }

    /**
     * Always drops pending touch-focus and long-press messages first, even when nothing is
     * focusing. Returns false only when a running focus cannot be cancelled, because the device
     * lacks support or the state is not 1. Returns true when idle or after cancelling.
     */
    public boolean cancelAutoFocus() {
        LOG.V("HTCCamera", "cancelAutoFocus() - start");

        HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_TOUCH_FOCUS);
        HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_LOCK_2A);

        if (mFocusingState == 0) {
            LOG.V("HTCCamera", "cancelAutoFocus() - No focusing");
        } else if (!DisplayDevice.canCancelFocus()) {
            // only cancel auto focus when this device supports
            LOG.W("HTCCamera",
                    "cancelAutoFocus() return - DisplayDevice.canCancelFocus() = false");
            return false;
        } else if (mFocusingState != 1) {
            LOG.W("HTCCamera",
                    "cancelAutoFocus() return - mFocusingState != FOCUSING_NO_ACTION");

            return false;
        } else {
            // The handle is read before being cleared so the controller receives the focus being
            // cancelled. Clearing the state, the isAutoFocusing property and the capture-UI block
            // together keeps them consistent.
            Handle currentFocusHandle = mCurrentFocusHandle;
            if (bFocusFromPress) {
                bFocusFromPress = false;
            }
            if (mAutoFocusController != null)
                mAutoFocusController.cancelAutoFocus(currentFocusHandle);
            mCurrentFocusHandle = null;

            mFocusingState = 0;
            isAutoFocusing.setValue(mPropertyOwnerKey, false);

            if (mCaptureUIBlockManager != null) {
                mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
                mAutoFocusingBlockHandle = null;
            }

            LOG.V("HTCCamera", "cancelAutoFocus() - end");
        }

        return true;
    }

    /**
     * Starts a sensor auto focus at the effect center, or at the preview
     * center if there is none.
     *
     * @return result of the auto focus request
     */
    public boolean handleSensorFocus() {
        PointF focusPosition = null;
        if (this.mEffectControlUI != null) {
            focusPosition = this.mEffectControlUI.effectCenter.getValue();
        }
        // Preview-relative coordinates, so (0.5, 0.5) is the preview center. The screen mapping
        // after the request is used only for logging.
        if (focusPosition == null) {
            focusPosition = new PointF(0.5f, 0.5f);
        }
        boolean result = autoFocus(AutoFocusMode.Sensor, focusPosition);

        Point viewfinderPoint = new Point();
        if (mViewfinder != null && mViewfinder.convertFromRelativePreviewPosition(focusPosition.x, focusPosition.y, viewfinderPoint, 0)) {
            LOG.V("HTCCamera", "handleSensorFocus(", viewfinderPoint.x, ",", viewfinderPoint.y, ") - end");
        } else {
            LOG.E("HTCCamera", "handleSensorFocus() - Fail to map to screen position");
        }

        return result;
    }

    /**
     * Each call undoes one disable. Focus resumes at the screen center only when the counter
     * reaches zero and resume is requested. In Portrait the width and height are swapped, e.g.
     * 1080x1920 gives (960, 540).
     */
    public final void enableTouchFocus(boolean resumeTouchFocus) {
        mTouchFocusDisabledCounter--;

        if(mTouchFocusDisabledCounter <= 0 && resumeTouchFocus) {
            int w, h;
            if (UIRotation.SCREEN_ROTATION == UIRotation.Portrait) {
                w = DisplayDevice.SCREEN_HEIGHT / 2;
                h = DisplayDevice.SCREEN_WIDTH / 2;
            } else {
                w = DisplayDevice.SCREEN_WIDTH / 2;
                h = DisplayDevice.SCREEN_HEIGHT / 2;
            }
            takeFocus(w, h);
        }
    }

    /**
     * Silently does nothing when canTriggerFocus() is false.
     */
    public final void takeFocus(int x, int y) {
        if (canTriggerFocus()) {
            handleTouchFocus(x, y);
        }
    }

    /**
     * A null point is logged and rejected. A single point is wrapped as a one-element array.
     */
    public final boolean autoFocus(AutoFocusMode aMode, PointF aTouchPoint) {
        if (aTouchPoint == null) {
            Debugger.printArgumentNullLog("focusPoint");
            return false;
        }

        return autoFocus(aMode, new PointF[]{aTouchPoint});
    }

    public final boolean autoFocus(AutoFocusMode aMode, PointF[] aTouchPoints) {
        return autoFocus(aMode, (Object) aTouchPoints);
    }

    /**
     * Point requests pass the same array as both focus and metering input.
     */
    private boolean autoFocus(AutoFocusMode aMode, Object aTouchPoints) {
        return autoFocus(aMode, aTouchPoints, aTouchPoints);
    }

    public final boolean autoFocus(AutoFocusMode aMode, RectF[] aAreas, RectF[]
            aMeterings) {
        return autoFocus(aMode, (Object) aAreas, (Object) aMeterings);
    }

    /**
     * Any non-zero focusing state counts as focusing, not only state 1.
     */
    public final boolean isAutoFocusing() {
        return this.mFocusingState != 0;
    }

    /**
     * Removing the handle lets the previous bounds handle, if there is one, limit focus again.
     * This is a no-op once the handle list is gone.
     */
    private void restoreAvailableFocusBounds(FocusBoundsHandle handle) {
        threadAccessCheck();
        if (this.mFocusBoundsHandles != null) {
            this.mFocusBoundsHandles.remove(handle);
        }
    }

    public final PointF screenPointToNormalizedPoint(int screenX, int screenY, boolean clamp) {
        PointF point = new PointF();
        // Returns null when the point misses the preview and clamp is false, or when there is no
        // viewfinder to convert it.
        return !screenPointToNormalizedPoint(screenX, screenY, clamp, point) ? null : point;
    }

    public final boolean screenPointToNormalizedPoint(int screenX, int screenY, boolean clamp, PointF point) {
        boolean bool = false;
        if (point != null) {
            Rect bounds = getPreviewSurfaceHitRect();
            int x = screenX;
            int y = screenY;
            // Off-preview points are either rejected or pulled onto the nearest edge of the hit
            // rect. X and Y are clamped independently, so a corner touch lands on the corner.
            if (!bounds.contains(x, y)) {
                if (!clamp) {
                    return bool;
                }
                if (x < bounds.left) {
                    x = bounds.left;
                } else if (x > bounds.right) {
                    x = bounds.right;
                }
                if (y < bounds.top) {
                    y = bounds.top;
                } else if (y > bounds.bottom) {
                    y = bounds.bottom;
                }
            }
            if (this.mViewfinder != null) {
                bool = this.mViewfinder.convertToRelativePreviewPosition(x, y, point, 0);
            }
        }
        return bool;
    }

    private boolean autoFocus(AutoFocusMode focusMode, Object focusPoints, Object meteringPoints) {
        if (!this.hasAutoFocus.getValue().booleanValue()) {
            LOG.W(TAG, ("autoFocus() - Ignore focus for no AF sensor"));
            return false;
        } else if (focusMode == null) {
            Debugger.printArgumentNullLog("focusMode");
            return false;
        } else if (focusPoints == null) {
            Debugger.printArgumentNullLog("focusPoints");
            return false;
        } else if (meteringPoints == null) {
            Debugger.printArgumentNullLog("meteringPoints");
            return false;
        } else if (this.mCameraThread == null) {
            LOG.E(TAG, ("autoFocus() - No camera thread"));
            return false;
        } else if (this.isActivityPaused.getValue().booleanValue() || this.mIdle) {
            LOG.E(TAG, ("autoFocus() - Activity is paused or idle"));
            return false;
        } else if (this.mFocusingState != 0 && (!DisplayDevice.canCancelFocus() || !cancelAutoFocus())) {
            LOG.E(TAG, ("autoFocus() - Cannot cancel auto-focus"));
            return false;
        } else if (getProperty(PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED).booleanValue() || focusMode != AutoFocusMode.Sensor) {
            if (!canTriggerFocus()) {
                LOG.W(TAG, "autoFocus() - Cannot trigger focus");
                return false;
            }
            LOG.V(TAG, ("autoFocus() - Focus mode = " + focusMode));
            PointF point;
            if (focusPoints instanceof PointF[]) {
                PointF[] points = (PointF[]) focusPoints;
                if (points.length == 1) {
                    point = points[0];
                    LOG.V(TAG, "autoFocus() - Focus point = (" + point.x + " , " + point.y + ")");
                } else if (LOG.DEBUG) {
                    StringBuffer str = new StringBuffer();
                    str.append("autoFocus() - Focus point = {");
                    for (int i = 0; i < points.length; i++) {
                        if (i != 0) {
                            str.append(',');
                        }
                        point = points[i];
                        str.append(" (" + point.x + " , " + point.y + ") ");
                    }
                    str.append("}");
                    LOG.V(TAG, str.toString());
                }
            }
            ArrayList<RectF> focusRects = new ArrayList<>();
            ArrayList<RectF> meterRects = new ArrayList<>();
            PointF point2;
            if (focusPoints instanceof PointF[]) {
                PointF[] points2 = (PointF[]) focusPoints;
                for (int i2 = 0; i2 < points2.length; i2++) {
                    point2 = points2[i2];
                    // Normalized area of 0.25 x 0.25 around the point; touch focus uses a narrower area
                    RectF rect = new RectF(point2.x - 0.125f, point2.y - 0.125f, point2.x + 0.125f, point2.y + 0.125f);
                    if (focusMode == AutoFocusMode.Touch) {
                        // Touch mode narrows only the horizontal extent. For point (0.5, 0.5), the
                        // default rect is (0.375, 0.375, 0.625, 0.625) and the touch rect is
                        // (0.425, 0.375, 0.575, 0.625).
                        rect.set(point2.x - 0.075f, point2.y - 0.125f, point2.x + 0.075f, point2.y + 0.125f);
                    }
                    focusRects.add(rect);
                }
            } else if (focusPoints instanceof RectF[]) {
                RectF[] rects = (RectF[]) focusPoints;
                for (int i3 = 0; i3 < rects.length; i3++) {
                    focusRects.add(rects[i3]);
                }
            }
            if (meteringPoints instanceof PointF[]) {
                PointF[] points3 = (PointF[]) meteringPoints;
                for (int i4 = 0; i4 < points3.length; i4++) {
                    point2 = points3[i4];
                    // Metering always uses the 0.25 x 0.25 area, even in touch mode.
                    meterRects.add(new RectF(point2.x - 0.125f, point2.y - 0.125f, point2.x + 0.125f, point2.y + 0.125f));
                }
            } else if (meteringPoints instanceof RectF[]) {
                RectF[] rects2 = (RectF[]) meteringPoints;
                for (int i5 = 0; i5 < rects2.length; i5++) {
                    meterRects.add(rects2[i5]);
                }
            }
            // Only the most recently added bounds handle limits focus. Its screen corners are
            // converted into the same relative space as the focus rects before comparing.
            if (!(this.mFocusBoundsHandles == null || this.mFocusBoundsHandles.isEmpty() || focusRects == null || focusRects.isEmpty() || this.mViewfinder == null)) {
                FocusBoundsHandle handle = this.mFocusBoundsHandles.getLast();
                PointF startPoint = new PointF();
                PointF endPoint = new PointF();
                this.mViewfinder.convertToRelativePreviewPosition(handle.bounds.left, handle.bounds.top, startPoint, 1);
                this.mViewfinder.convertToRelativePreviewPosition(handle.bounds.right, handle.bounds.bottom, endPoint, 1);
                for (int i6 = focusRects.size() - 1; i6 >= 0; i6--) {
                    RectF focusRect = focusRects.get(i6);
                    float focusX = focusRect.centerX();
                    float focusY = focusRect.centerY();
                    // Only each rect's centre is checked. If any one centre falls outside the
                    // bounds, the whole request is rejected and nothing is focused.
                    if (focusX < startPoint.x || focusX > endPoint.x || focusY < startPoint.y || focusY > endPoint.y) {
                        LOG.E(TAG, "autoFocus() - Out of available focus bounds : " + handle.bounds);
                        return false;
                    }
                }
            }
            FocusEventArgs e = new FocusEventArgs(focusMode, focusRects, meterRects, true);
            raiseEvent(EVENT_AUTO_FOCUS_STARTING, e);
            // A listener that handles the starting event takes over the request. This returns
            // before the capture UI is blocked, so there is nothing to undo.
            if (e.isHandled()) {
                return false;
            }
            LOG.V(TAG, "autoFocus() - Block capture UI");
            // The capture UI stays blocked for the whole focus cycle. The failure path below must
            // release this handle and reset the state, or capture would stay blocked.
            this.mAutoFocusingBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Auto focusing", 0);
            this.focusMode.setValue(this.mPropertyOwnerKey, focusMode);
            this.isAutoFocusing.setValue(this.mPropertyOwnerKey, Boolean.TRUE);
            // A non-zero state left over from a cancelled focus is kept. The state is only moved
            // to 1 when it was idle.
            if (this.mFocusingState == 0) {
                this.mFocusingState = 1;
            }
            if (this.mAutoFocusController != null) {
                this.mCurrentFocusHandle = this.mAutoFocusController.autoFocus(focusMode, focusRects, meterRects);
                if (this.mCurrentFocusHandle != null) {
                    LOG.V(TAG, "autoFocus() - Handle : '", this.mCurrentFocusHandle.name, "'");
                } else {
                    LOG.E(TAG, ("autoFocus() - No focus handle"));
                }
                // Returns true even when the controller gives back no handle. The capture UI block
                // and the focusing state then stay set.
                return true;
            } else {
                LOG.E(TAG, ("autoFocus() - No IAutoFocusController interface"));
                this.mCaptureUIBlockManager.unblockCaptureUI(this.mAutoFocusingBlockHandle);
                this.mAutoFocusingBlockHandle = null;
                this.mFocusingState = 0;
                this.isAutoFocusing.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
                return false;
            }
        } else {
            LOG.W(TAG, ("autoFocus() - Focus mode is sensor, but canAutoFocus is false"));
            return false;
        }
    }

    public boolean handleTouchFocus(int screenX, int screenY) {
        boolean z = false;
        LOG.V(TAG, "handleTouchFocus() - X: " + screenX + ", Y: " + screenY);
        if (!this.hasAutoFocus.getValue().booleanValue()) {
            LOG.W(TAG, "handleTouchFocus() - Ignore touch focus for no AF sensor");
            return false;
        } else if (this.mManualCaptureController != null && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED).booleanValue() && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_FOCUS).booleanValue() && this.mManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_EXPOSURE).booleanValue()) {
            LOG.W(TAG, "handleTouchFocus() - Ignore touch focus for manual focus and exposure");
            return false;
        } else {
            PointF normlizedPoint = screenPointToNormalizedPoint(screenX, screenY, false);
            if (normlizedPoint == null) {
                LOG.W(TAG, "handleTouchFocus() - touch point not in mSurfaceView");
                return false;
            }
            if (this.cameraType.getValue().isFrontCamera()) {
                // The front camera preview is mirrored, so x is flipped. A touch at x = 0.3
                // becomes 0.7.
                normlizedPoint = new PointF(1.0f - normlizedPoint.x, normlizedPoint.y);
            }
            // Face focus is only tried while recording is in the Ready state. Otherwise the touch
            // goes straight to area focus.
            if (this.mObjectTracker != null && this.recordingState.checkValueEquality(RecordingState.Ready)) {
                List<ObjectTrackingInfo> objects = this.mObjectTracker.detectedObjects.getValue();
                ObjectTrackingInfo face = null;
                // The list is scanned from the end, so the last matching face wins when faces
                // overlap.
                for (int i = objects.size() - 1; i >= 0; i--) {
                    ObjectTrackingInfo object = objects.get(i);
                    if (object != null && object.type == ObjectTrackingInfoType.Face && object.bounds.contains(normlizedPoint.x, normlizedPoint.y)) {
                        face = object;
                        break;
                    }
                }
                if (face != null) {
                    LOG.V(TAG, ("handleTouchFocus() - Touch on face, use face focus"));
                    if (this.mObjectTracker.focusOnObject(face)) {
                        this.mIsTouchFaceFocus = true;
                        return true;
                    }
                    // If face focus fails, the code falls through to ordinary touch focus on the
                    // same point.
                    LOG.E(TAG, "handleTouchFocus() - Fail to trigger face focus, do touch focus");
                }
            }
            this.mIsTouchFaceFocus = false;
            // The raw screen coordinates are stored here, not the normalized or mirrored ones.
            this.mLastTouchFocusPoint.set(screenX, screenY);
            if (autoFocus(AutoFocusMode.Touch, normlizedPoint)) {
                z = true;
            }
            return z;
        }
    }

    public void resetFocusMode() {
        this.focusMode.setValue(this.mPropertyOwnerKey, AutoFocusMode.Sensor);
    }

    public final void disableInitialCameraOpen() {
        // Only takes effect before the camera thread starts. After that, the request is ignored
        // with a warning.
        if (getProperty(PROPERTY_IS_CAMERA_THREAD_STARTED).booleanValue()) {
            LOG.W(TAG, ("disableInitialCameraOpen() - Camera thread is already started"));
            return;
        }
        LOG.W(TAG, ("disableInitialCameraOpen()"));
        this.mIsInitialCameraOpenEnabled = false;
    }

    public void activate() {
        LOG.W("HTCCamera", "activate!!!!");
        // Both activate and deactivate do nothing unless the camera thread exists and reports
        // running.
        if (this.mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
            LOG.E(TAG, ("activate - mCameraThread = null"));
            return;
        }
        if (this.mUIHandler == null) {
            LOG.E(TAG, ("activate - mUIHandler = null"));
        } else if (!this.mIdle) {
            LOG.E(TAG, ("activate in mIdle == false"));
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E(TAG, ("activate() - Activity is pausing"));
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E(TAG, ("activate() - Activity is paused"));
        } else {
            this.mIdle = false;
            if (this.mScreensave != null) {
                // Hides the screensaver overlay (GONE).
                this.mScreensave.setVisibility(View.GONE);
            }
            // Keeps the screen on (FLAG_KEEP_SCREEN_ON) while active. Deactivate clears the same
            // flag.
            getWindow().addFlags(128);
            LOG.W(TAG, "activate() - Block Capture UI - activate!!!!");
            this.mCameraThread.setFirstFrameCacheState(this.isQuickLaunchState.getValue().booleanValue());
            boolean previewStarted = false;
            if (!getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
                LOG.W(TAG, ("activate() - Camera thread is not running, start preview later"));
            } else if (this.takingPictureState.isValueEquals(TakingPictureState.Preparing) && this.recordingState.isValueEquals(RecordingState.Preparing)) {
                if (this.mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY).booleanValue()) {
                    startPreview(null);
                    previewStarted = true;
                } else {
                    LOG.W(TAG, ("activate() - Preview resources are not ready yet, start preview later"));
                }
            } else {
                LOG.W(TAG, "activate() - Current taking picture state = " + this.takingPictureState + ", recording state = " + this.recordingState + ". Start preview later");
            }
            // The launch performance log is printed at most once. This branch handles the case
            // where preview did not start during the first activation.
            if (!previewStarted && this.mIsLaunching) {
                printDataReadyPerformanceLog();
                this.mIsLaunching = false;
            }
            resetScreenSaveTimer();
            setMaxBrightness();
            updateNavigationBarState();
            raiseEvent(EVENT_ACTIVATED, EventArgs.EMPTY);
        }
    }

    public void deactivate() {
        LOG.W("HTCCamera", "deactivate!!!!");
        if (this.mCameraThread == null || !getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING).booleanValue()) {
            LOG.E(TAG, ("deactivate - mCameraThread = null"));
            return;
        }
        if (this.mUIHandler == null) {
            LOG.E(TAG, ("deactivate - mUIHandler = null"));
        } else if (this.mIdle) {
            LOG.E(TAG, ("deactivate in mIdle = true"));
        } else if (this.isActivityPausing.getValue().booleanValue()) {
            LOG.E(TAG, ("deactivate() - Activity is pausing"));
        } else if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.E(TAG, ("deactivate() - Activity is paused"));
        } else {
            // Set first so the state guards in activate and deactivate see the new idle state
            // right away.
            this.mIdle = true;
            this.m_NeedTapCapture = false;
            closeActionScreen();
            // Any pending focus is cancelled before the camera is closed further down.
            cancelAutoFocus();
            if (this.recordingState.getValue().equals(RecordingState.Paused)) {
                // A paused recording is toggled through triggerRecord before the camera is
                // released.
                triggerRecord();
            }
            if (this.mScreensave == null) {
                // The screensaver view is inflated on first deactivation and reused afterwards. A
                // tap on it calls activate().
                this.mScreensave = ((ViewStub) findViewById(R.id.stub_screensave)).inflate();
                this.mScreensave.setOnClickListener(new ActivateOnClickListener(this));
                this.mScreensaveTextContainer = (RotateRelativeLayout) this.mScreensave.findViewById(R.id.screensave_text_container);
                this.mScreensaveText = (TextView) this.mScreensaveTextContainer.findViewById(R.id.screensave_text);
                // The text container is kept clear of the navigation bar. In landscape it gets a
                // right margin, and in portrait a bottom margin, each equal to the bar height.
                if (ScreenResolution.CURRENT.hasNavigationBar) {
                    if (UIRotation.SCREEN_ROTATION.isLandscape()) {
                        ViewUtil.setMargin(this.mScreensaveTextContainer, 0, 0, ScreenResolution.CURRENT.navigationBarHeight, 0);
                    } else {
                        ViewUtil.setMargin(this.mScreensaveTextContainer, 0, 0, 0, ScreenResolution.CURRENT.navigationBarHeight);
                    }
                }
            }
            if (this.cameraMode.getValue() == CameraMode.Video) {
                this.mScreensaveText.setText(R.string.screensave_msg_camcorder);
            } else {
                this.mScreensaveText.setText(R.string.screensave_msg);
            }
            this.mScreensaveTextContainer.setRotation(this.rotation.getValue());
            // Shows the overlay (VISIBLE) and then lets the screen turn off again.
            this.mScreensave.setVisibility(View.VISIBLE);
            getWindow().clearFlags(128);
            this.focusMode.setValue(this.mPropertyOwnerKey, AutoFocusMode.Sensor);
            // Preview is stopped and its flags cleared before the camera open is cancelled and the
            // camera is closed.
            stopPreview(true, false);
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.isPreviewStarting.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.mCameraThread.cancelOpeningCamera();
            this.mCameraThread.closeCamera();
            setOldBrightness();
            leaveQuickLaunchState();
            // A fresh session handle marks the start of a new session once this one ends.
            this.mSessionHandle = new SessionHandle();
            updateNavigationBarState();
            raiseEvent(EVENT_DEACTIVATED, EventArgs.EMPTY);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resetScreenSaveTimer();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetScreenSaveTimer();
        // Every action but UP and CANCEL, including MOVE, counts as a finger still on the screen.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.mIsTouchScreen = false;
        } else {
            this.mIsTouchScreen = true;
        }
        setReadOnlyProperty(PROPERTY_IS_TOUCH_ON_SCREEN, Boolean.valueOf(this.mIsTouchScreen));
        this.touchPreviewEvent.raise(this, new MotionEventArgs(event));
        // The flag is read before super.dispatchTouchEvent, because dispatching may change it. The
        // delayed message is skipped when the touch began on the navigation bar stub.
        boolean hasLayoutTouch = this.mIsTouchingNavigationBarStub;
        boolean ret = super.dispatchTouchEvent(event);
        if (!hasLayoutTouch) {
            HandlerUtils.sendMessageDelayed(this.mUIHandler, MainHandler.MSG_UPDATE_NAVIGATION_BAR, 300L);
        }
        return ret;
    }

    final void startAccelerometer() {
        LOG.V(TAG, ("startAccelerometer() - start"));
        if (!this.mCanGSensorEnabled) {
            LOG.W(TAG, ("startAccelerometer() - CanGSensorEnabled = false"));
        } else if (this.isAccelerometerStarted.getValue().booleanValue()) {
            LOG.W(TAG, ("startAccelerometer() - isAccelerometerStarted = true"));
        } else {
            if (this.mSharedBackgroundWorker != null) {
                this.mSharedBackgroundWorker.enqueueTask(this.mStartAccelerometerRunnable);
            } else {
                // Without a shared worker, the accelerometer is started on the calling thread.
                this.mStartAccelerometerRunnable.run();
            }
            // The flag is set as soon as the start is queued or run. Repeated calls therefore
            // never queue the runnable twice, even before the background task has finished.
            this.isAccelerometerStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(true));
            LOG.V(TAG, ("startAccelerometer() - end"));
        }
    }
    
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
        LOG.V("HTCCamera", "onCaptureStarted() - Capture handle : '", args.captureHandle.name, "'");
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
            invokeAsync(new HTCCamera$40(this, handle));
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

    @Override
    public final UIComponentFactory getComponentFactory() {
        return this.mComponentFactory;
    }

    @Override
    public final UIComponentManager getComponentManager() {
        return this.mComponentManager;
    }
    
    public final CameraSettings getSettings() {
        return getProperty(PROPERTY_SETTINGS);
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
        if (!this.mCameraThread.invokeAsync(new HTCCamera$41(this))) {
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
        com.htc.camera.event.EventHandler eventHandler;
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
        eventHandler = new HTCCamera$42(this);
        mediaEventHandler = new HTCCamera$43(this);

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
        callback = new HTCCamera$44(this);
        recordingLimitCallback = new HTCCamera$45(this);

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
        this.invokeAsync(new HTCCamera$46(this, previewSize, zoomValue, canReceiveZoomChange, zoomRange));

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
            MessageUtil.resendMessageDelayed(mUIHandler,
                    36,
                    isSuspendInSightSeeing.getValue() ? (long) SCREEN_DELAY_SIGHTSEEING : SCREEN_DELAY);
        }
    }

    public void setBlockPowerWarning(boolean enable) {
        LOG.W("HTCCamera", "setBlockPowerWarning " + enable);
        mBlockPowerWarning = enable;
    }
    public boolean isBlockPowerWarning() {
        return mBlockPowerWarning;
    }
    public void setPowerWarning(boolean enable) {
        mIsPowerWarning = enable;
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
        this.externalCommendReceivedEvent.addHandler(new HTCCamera$47(this));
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

    

	/**
	 * Forwards camera-thread property changes to the activity's own properties; it does nothing
	 * when there is no camera thread.
	 */
	final void onCameraThreadPropertyChanged(Property property, PropertyChangedEventArgs args) {
        if (mCameraThread != null) {
            if (property == mCameraThread.previewSize) {
                // A null preview size is not forwarded, so the last known size is kept.
                if (args.newValue != null) onPreviewSizeChanged((Size)args.newValue);
            } else if (property == mCameraThread.recordingState) {
                onCameraThreadRecordingStateChanged((RecordingState)args.newValue);
            } else if (property == mCameraThread.storageState) {
                onStorageStateChanged((StorageState)args.newValue);
            } else if (property == mCameraThread.zoomValue) {
                onZoomValueChanged((Integer)args.newValue);
            } else if (property == mCameraThread.zoomRange) {
                zoomRange.setValue(mPropertyOwnerKey, (Range<Integer>)args.newValue);
            } else if (property == mCameraThread.isVideoPauseSupported) {
                this.isVideoPauseSupported.setValue(mPropertyOwnerKey, (Boolean)args.newValue);
            }
        }
    }

    // ============ [Preview] ============
    

    final void onPreviewResourcesCreated() {
        // Preview is only started while the activity is resumed and in landscape;
        // onConfigurationChanged calls this method again when the activity turns to landscape.
        if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - Activity is paused");
            return;
        }
        if (this.getProperty(PROPERTY_CONFIGURATION_ORIENTATION) != Configuration.ORIENTATION_LANDSCAPE) {
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - Activity is not landscape, start preview later");
            return;
        }
        LOG.W("HTCCamera", "onPreviewResourcesCreated()");
        mOnPreviewSurfaceCreatedProfTimer = Profiler.startTimer("HTCCamera.PreviewSurfaceCreated");
        if (isLaunching.getValue()) {
            Profiler.checkInterval(mOnCreateProfTimer, mOnPreviewSurfaceCreatedProfTimer);
        } else {
            if (mOnNewIntentProfTimer != null) {
                Profiler.checkInterval(mOnNewIntentProfTimer, mOnPreviewSurfaceCreatedProfTimer);
            }
        }

        // The surface can appear before onResume() has completed or before the camera thread
        // exists; mIdle records that the start is postponed.
        if (mCameraThread == null || mIsOnResumeCompleted == false || mIdle) {
            // Surface may be created before onResume(); stay idle until then.
            LOG.W("HTCCamera", "onPreviewResourcesCreated() - SurfaceCreated before onResume, set mIdle = true");
            mIdle = true;
        } else {
            mCameraThread.setFirstFrameCacheState(isQuickLaunchState.getValue());
            // Update & check preview state
            if (takingPictureState.isValueEquals(TakingPictureState.Preparing) && recordingState.isValueEquals(RecordingState.Preparing)) {
                if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                    LOG.W("HTCCamera", "onPreviewResourcesCreated() - Start preview");
                    startPreview(cameraType.getValue());
                } else {
                    LOG.W("HTCCamera", "onPreviewResourcesCreated() - Camera thread is not running, start preview later");
                    // The camera thread is not running yet, so only the capture UI is inflated now
                    // and preview starts later.
                    inflateCaptureUI();
                }
            } else {
                LOG.W("HTCCamera", "onPreviewResourcesCreated() - Start preview later, "
                        + "taking picture state = " + takingPictureState.getValue() + ", recording state = " + recordingState.getValue());
                if (mIsLaunching) {
                    printDataReadyPerformanceLog();
                    mIsLaunching = false;
                }
            }
        }
        // Surface-created actions run at most once per surface; see
        // performActionsOnPreviewSurfaceCreated.
        if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
            performActionsOnPreviewSurfaceCreated();
        }
    }

    final void onPreviewResourcesDestroyed() {
        // Make sure actions will be performed on new surface.
        LOG.W("HTCCamera", "onPreviewResourcesDestroyed()");
        // Resets the once-per-surface guard so the next surface runs the actions again.
        mActionPerformedOnPreviewSurfaceCreated = false;
    }

    private void performActionsOnPreviewSurfaceCreated() {
        // Guard so the actions run at most once until the surface is destroyed.
        if (mActionPerformedOnPreviewSurfaceCreated) return;
        mActionPerformedOnPreviewSurfaceCreated = true;
        LOG.V("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Start");
        // Low-end devices never schedule capture-UI initialization here.
        if (!DisplayDevice.isLowEndDevice()) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LOG.W("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Schedule to initialize capture UI");
                this.invokeAsync(mInitializeCaptureUIRunnable);
            } else {
                LOG.W("HTCCamera", "performActionsOnPreviewSurfaceCreated() - Activity is not landscape, initialize capture UI later");
            }
        }
        LOG.V("HTCCamera", "performActionsOnPreviewSurfaceCreated() - End");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mMainThread is null when initialization did not run because permission was not granted;
        // only the base handling is done then.
        if (mMainThread == null) {
            LOG.W("HTCCamera", "onConfigurationChanged() - no permission granted!");
            super.onConfigurationChanged(newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
        HtcWrapConfiguration.applyHtcFontscale(this);
        this.setReadOnlyProperty(PROPERTY_CONFIGURATION_ORIENTATION, newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Preview restarts on turning to landscape only if the viewfinder surface already
            // exists; otherwise surface creation starts it.
            if (mViewfinder != null && mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
                if (!mIsCaptureUiInitialized) {
                    LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to landscape, schedule to initialize capture UI");
                    this.invokeAsync(mInitializeCaptureUIRunnable);
                }
                LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to landscape, schedule to start preview");
                onPreviewResourcesCreated();
            }
        } else {
            LOG.W("HTCCamera", "onConfigurationChanged() - Activity has been changed to non-landscape, stop preview");
            // Leaving landscape stops preview, matching the landscape-only rule in
            // onPreviewResourcesCreated.
            stopPreview(true, false);
        }
    }


    final void onPreviewSizeChanged(Size size) {
        previewSize.setValue(mPropertyOwnerKey, size);
    }

    private void onPreviewStartFailed(CameraPreviewEventArgs e) {
        LOG.W("HTCCamera", "onPreviewStartFailed() - Result : " + (e.startResult != null ? e.startResult : null));
        if (mCameraThread == null) {
            LOG.E("HTCCamera", "onPreviewStartFailed() - No camera thread");
            return;
        } else if (isActivityPausing.getValue()) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Activity is pausing");
            return;
        } else if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Activity is paused");
            return;
        } else if (mStartingPreviewHandle != e.handle) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - Invalid handle");
            LOG.V("HTCCamera", "onPreviewStartFailed() - Handle : ", e.handle);
            LOG.V("HTCCamera", "onPreviewStartFailed() - Current handle : ", mStartingPreviewHandle);
            return;
        }
        // A missing camera token does not count toward the failure limit; preview is simply
        // requested again.
        if (e.startResult == CameraPreviewStartResult.NoCameraToken) {
            LOG.W("HTCCamera", "onPreviewStartFailed() - No camera token, start preview again");
            mStartingPreviewHandle = mCameraThread.startPreview(cameraType.getValue());
        } else {
            mStartingPreviewFailureCount++;
            LOG.W("HTCCamera", "onPreviewStartFailed() - FailureCount : " + mStartingPreviewFailureCount);
            // Retries stop on the 10th non-token failure, or at once when the camera could not be
            // opened or is disabled by policy, since retrying cannot change those results.
            if (mStartingPreviewFailureCount < 10
                && e.startResult != CameraPreviewStartResult.CameraOpenFailed
                && e.startResult != CameraPreviewStartResult.CameraPolicyDisabled) {
                LOG.W("HTCCamera", "onPreviewStartFailed() - Start preview again");
                mStartingPreviewHandle = mCameraThread.startPreview(cameraType.getValue());
            } else {

                // A result with no case below leaves 0, so no toast is shown but the activity
                // still finishes.
                int stringId = 0;
                switch (e.startResult) {
                    case CameraOpenFailed: {
                        stringId = R.string.unable_launch_camera;
                        break;
                    }
                    case CameraPolicyDisabled: {
                        if (FeatureConfig.isSprint()) {
                            stringId = R.string.forbidden_camera_sprint;
                        } else {
                            stringId = R.string.forbidden_camera;
                        }
                        break;
                    }
                    case CameraInNoMem: {
                        stringId = R.string.mem_low_cloase_camera;
                        break;
                    }
                    case CameraHWOpenFail: {
                        stringId = R.string.camera_hw_open_fail;
                        break;
                    }
                    case LowPowerRestrict3D: {
                        stringId = R.string.power_warning_msg;
                        break;
                    }
                    case LowPowerDualModeCalling: {
                        stringId = R.string.not_launch_camera_while_phonecall_and_lowpower;
                        break;
                    }
                    case CameraResourceOccupy: {
                        stringId = R.string.other_usage_camera_close_other;
                        break;
                    }
                }
                if (stringId != 0) Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
                if (mCameraThread != null) mCameraThread.cancelStartingPreview();
                LOG.W("HTCCamera", "onPreviewStartFailed() - Finish activity");
                // Marking the activity as pausing before finish() makes later start-failure
                // callbacks return early instead of retrying.
                isActivityPausing.setValue(mPropertyOwnerKey, true);
                this.raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
                this.finish();
            }
        }
    }

    private void onPreviewStarted(CameraPreviewEventArgs e) {
        LOG.V("HTCCamera", "onPreviewStarted() - start");
        if (e != null) {
            LOG.V("HTCCamera", "onPreviewStarted() - Handle : ", e.handle);
        } else {
            LOG.W("HTCCamera", "onPreviewStarted() - No preview starting information");
        }
        // Same stale-handle rule as for failures: a completion from a superseded start request
        // must not change UI or state. Note that e.handle is read even when e is null.
        if (mStartingPreviewHandle != e.handle) {
            LOG.W("HTCCamera", "onPreviewStarted() - Invalid handle");
            LOG.V("HTCCamera", "onPreviewStarted() - Current handle : ", mStartingPreviewHandle);
            return;
        }

        Trace.beginSection("HTCCamera.UIReady");
        mUIReadyStartProfTimer = Profiler.startTimer("HTCCamera.UIReady.Start");
        if (isLaunching.getValue()) {
            Profiler.checkInterval(mCameraThread.getStartProfTimer(), mUIReadyStartProfTimer);
        }
        Profiler.checkInterval(mCameraThread.getStartPreviewEndProfTimer(), mUIReadyStartProfTimer);


        // Read before the state is set to STARTED later on, so the capture-UI block taken for
        // opening or switching the camera is released only when this start came from the STARTING
        // state.
        boolean isStartingPreview = this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTING;
        isPreviewStarting.setValue(mPropertyOwnerKey, false);
        this.isLaunching.setValue(mPropertyOwnerKey, false);
        // Clearing the handle makes any further result for this request count as stale.
        mStartingPreviewHandle = null;

        // A successful start resets the retry budget, so the limit of 10 applies per run of
        // consecutive failures.
        mStartingPreviewFailureCount = 0;

        if (isActivityPaused.getValue()) {
            LOG.W("HTCCamera", "onPreviewStarted() - isActivityPaused = true");
            return;
        }

        // UnBlock Capture UI if it's blocked for openning/switching camera
        if (isStartingPreview) {
            mCaptureUIBlockManager.unblockCaptureUI(mStartingPreviewBlockHandle);
            mStartingPreviewBlockHandle = null;
            LOG.W("HTCCamera", "onPreviewStarted() - UnBlock Capture UI - after start preview");
        }

        // Under the lock, the capture UI stays blocked while a permission check is in progress, so
        // the check and the block do not race.
        synchronized(mMMPPermissionCheckLock) {
            if (mCheckingMMPermission)
                mPermissionBlockUIHandle = mCaptureUIBlockManager.blockCaptureUI("HTCCamera", 1);
        }

        // The change to false is tested, so the switch-camera performance log is printed only when
        // a switch was really in progress.
        if (isSwitchingCamera.setValue(mPropertyOwnerKey, false)) {
            if (cameraType.getValue().isMainCamera())
                LOG.printPerformanceFinishLog("SWITCH_TO_MAIN_CAMERA");
            else
                LOG.printPerformanceFinishLog("SWITCH_TO_FRONT_CAMERA");

        }
        isSwitchingCameraMode.setValue(mPropertyOwnerKey, false);
        this.checkCameraFocusType();
        this.initializeCaptureUI();
        this.doOnResume_after_preview();

        zoomValue.setValue(mPropertyOwnerKey, mCameraThread.zoomValue.getValue());

        if (mScaleDetector == null) mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTED);
        // Set to false first so that listeners see a change to true even when the property was
        // already true.
        if (isPreviewStarted.getValue()) {
            isPreviewStarted.setValue(mPropertyOwnerKey, false);
        }
        isPreviewStarted.setValue(mPropertyOwnerKey, true);

        mCanGSensorEnabled = true;
        // The accelerometer is started here only if something asked for it while preview was down.
        if (mGSensorUsageCounter > 0) {
            this.startAccelerometer();
        }
        this.resetAutoCaptureTask();

        mIsUIReady = true;
        LOG.W("HTCCamera", "onPreviewStarted() - mIsUIReady = true");

        // Update state
        if (takingPictureState.getValue() == TakingPictureState.Preparing) takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
        if (recordingState.getValue() == RecordingState.Preparing) this.recordingState.setValue(mPropertyOwnerKey, RecordingState.Ready);

        // WORKAROUND: Unblock capture UI if necessary. Fix unexpected behavior.
        LOG.V("HTCCamera", "onPreviewStarted() - Unblock UI to prevent unexpected behavior");
        // Any block or rotation lock still held from capture is released once the state is Ready,
        // so a lost unblock cannot leave the UI stuck.
        if (takingPictureState.isValueEquals(TakingPictureState.Ready)) {
            mCaptureUIBlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
            mTakingPictureBlockHandle = null;
            if (mRotationManager != null) mRotationManager.unlockRotation(mTakingPictureLockHandle);
            mTakingPictureLockHandle = null;
        }
        if (recordingState.isValueEquals(RecordingState.Ready)) {
            mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
            mRecordingBlockHandle = null;
            if (mRotationManager != null) mRotationManager.unlockRotation(mRecordingLockHandle);
            mRecordingLockHandle = null;
        }

        // WORKAROUND: Enable CAF for unexpected case.
        if (mContiAFDisableHandle != null && this.recordingState.equals(RecordingState.Ready)) {
            LOG.V("HTCCamera", "onPreviewStarted() - Remove unexpected CAF disable handle");
            mAutoFocusController.enableContinuousAutoFocus(mContiAFDisableHandle);
            mContiAFDisableHandle = null;
        }

        // WORKAROUND: Abandon audio focus for unexpected case.
        if (this.recordingState.equals(RecordingState.Ready) && mHasAudioFocusForVideo) {
            if (cameraMode.equals(CameraMode.Photo) || !FeatureConfig.requestAudioFocusInVideoMode()) {
                if (mAudioManager != null) mAudioManager.abandonAudioFocus();
                mHasAudioFocusForVideo = false;
                LOG.V("HTCCamera", "onPreviewStarted() - Abandon audio focus for video");
            }
        }

        if (cameraMode.isValueEquals(CameraMode.Video)) {
            if (recordingState.isValueEquals(RecordingState.Starting)) {
                LOG.W("HTCCamera", "onPreviewStarted() - Start recording");
                triggerRecord();
            } else if (mIsRecordingInPhotoMode) {
                LOG.W("HTCCamera", "onPreviewStarted() - Switch back to photo mode");
                mIsRecordingInPhotoMode = false;
                switchMode(CameraMode.Photo);
            }
        } else if (cameraMode.equals(CameraMode.Photo)) {
            if (mPendingTakingPictureStartTime != null) {
                // A picture request made while preview was down is honoured only if it came within
                // 300 ms of preview becoming ready; an older request is dropped so a late shot is
                // not taken.
                if (SystemClock.elapsedRealtime() - mPendingTakingPictureStartTime <= 300) {
                    LOG.W("HTCCamera", "onPreviewStarted() - Take picture immediately");
                    mPendingTakingPictureStartTime = null;
                    takePicture(lastTakingPictureTriggerSource.getValue());
                } else {
                    mPendingTakingPictureStartTime = null;
                }
            }
        }

        // Only one delayed MSG_QUICK_LAUNCH_END is kept queued, 300 ms after preview starts in
        // quick-launch state.
        if (isQuickLaunchState.getValue() && !mUIHandler.hasMessages(MainHandler.MSG_QUICK_LAUNCH_END)) {
            mUIHandler.sendEmptyMessageDelayed(MainHandler.MSG_QUICK_LAUNCH_END, 300L);
        }

        mUIReadyEndProfTimer = Profiler.startTimer("HTCCamera.UIReady.End");
        Trace.endSection();

        if (mIsLaunching) {
            printDataReadyPerformanceLog();
            mIsLaunching = false;
        }
        // The time from creation, or from the new intent when there was one, to the first ready UI
        // is measured only once.
        if (mIsFirstPreviewStarted) {
            mIsFirstPreviewStarted = false;
            if (mOnNewIntentProfTimer == null) {
                Profiler.checkInterval(mOnCreateProfTimer, mUIReadyEndProfTimer);
            } else {
                Profiler.checkInterval(mOnNewIntentProfTimer, mUIReadyEndProfTimer);
            }
        }
        Profiler.checkInterval(mUIReadyStartProfTimer, mUIReadyEndProfTimer);

        MediaProviderPermisionGranted.setValue(mPropertyOwnerKey, isMediaProviderPermisionGranted());
        LOG.V("HTCCamera", "onPreviewStarted() - end");
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mIsPinchZoomed = true;

            // A span of 0 marks a new pinch: the starting span and zoom are captured once, so
            // later calls measure from the same baseline.
            if (mInitSpan == 0) {
                LOG.V("HTCCamera", "onScale() - initialize value of span & zoom");
                mInitSpan = detector.getCurrentSpan();
                mBaseZoom = zoomValue.getValue();
            }

            float currentSpan = detector.getCurrentSpan() - mInitSpan;
            // Zoom moves one step per 10 pixels of span change from the pinch start, added to the
            // zoom at the start; e.g. a span grown by 47 px rounds to 47, and integer division
            // gives +4 steps.
            changeZoom(mBaseZoom + (Math.round(currentSpan)/10));
            return true;
        }
    }

    public final Rect getPreviewSurfaceHitRect() {
        if (this.mViewfinder != null) {
            return this.mViewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
        }
        return new Rect();
    }

    final void onZoomValueChanged(Integer value) {
    }


    private void onCameraThreadRecordingStateChanged(RecordingState newValue) {
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - Start");
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - RecordingState  : '", newValue, "'");
        // The camera thread's Stopping is mirrored into the UI state only from Started or
        // Starting; other UI states are left unchanged.
        if (newValue.equals(RecordingState.Stopping)) {
            switch (this.recordingState.getValue()) {
                case Started:
                case Starting:
                    this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Stopping);
                    break;
            }
        }
        // Started arriving while the UI state is Pausing means the pause request did not take
        // effect, so the UI returns to Started and is unblocked.
        if (newValue.equals(RecordingState.Started) && this.recordingState.getValue().equals(RecordingState.Pausing)) {
            unblockCaptureUIForRecording();
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
        } else if (newValue.equals(RecordingState.Paused) && this.recordingState.getValue().equals(RecordingState.Pausing)) {
            onVideoRecordingPaused();
        } else if (newValue.equals(RecordingState.Started) && this.recordingState.getValue().equals(RecordingState.Resuming)) {
            onVideoRecordingResumed();
        } else if (newValue.equals(RecordingState.Paused) && this.recordingState.getValue().equals(RecordingState.Resuming)) {
            unblockCaptureUIForRecording();
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
        }
        LOG.V("HTCCamera", "onCameraThreadRecordingStateChanged() - end");
    }

    private void onVideoRecordingPaused() {
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Paused);
        // The bubble toast manager is looked up lazily on the first pause and cached; if it cannot
        // be found, no pause toast is shown.
        if (this.mBubbleToastManager == null) {
            this.mBubbleToastManager = getComponentManager().getComponent(IBubbleToastManager.class);
        }
        if (this.mBubbleToastManager != null) {
            this.mPauseVideoBubbleToastHandle = this.mBubbleToastManager.showBubbleToast(R.string.Video_Recording_Paused);
        }
        if (this.mRecordingTimer != null) {
            if (this.mUIHandler != null) {
                HandlerUtils.removeCallback(this.mUIHandler, this.mUpdateRecordingTimeRunnable);
            }
            this.mRecordingTimer.stop();
        }
        unblockCaptureUIForRecording();
        // The accelerometer is allowed only while paused, and restarted here only if a user still
        // holds a usage count.
        this.mCanGSensorEnabled = true;
        if (this.mGSensorUsageCounter > 0) {
            startAccelerometer();
        }
    }

    private void onVideoRecordingResumed() {
        if (this.mPauseVideoBubbleToastHandle != null) {
            this.mBubbleToastManager.closeBubbleToast(this.mPauseVideoBubbleToastHandle);
        }
        this.mPauseVideoBubbleToastHandle = null;
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
        if (this.mRecordingTimer != null) {
            // Schedules the next tick for the next whole-second boundary of the displayed count.
            // Example: elapsedRecordingSeconds is 4 and the timer stopped at 4300 ms, so the next
            // update runs after (4+1)*1000-4300 = 700 ms.
            long remainMilesecs = ((elapsedRecordingSeconds.getValue() + 1) * 1000) - this.mRecordingTimer.getElapsedMilliSeconds();
            // The timer can already be past the next boundary, so the delay is clamped to run
            // immediately instead of passing a negative delay.
            if (remainMilesecs < 0) {
                remainMilesecs = 0;
            }
            invokeAsync(this.mUpdateRecordingTimeRunnable, remainMilesecs);
            this.mRecordingTimer.start();
        }
        unblockCaptureUIForRecording();
        // Resuming disallows the accelerometer again and stops it regardless of the usage count.
        this.mCanGSensorEnabled = false;
        stopAccelerometer();
    }

    private void onRecordingStopping() {
        LOG.V("HTCCamera", "onRecordingStopping()");
        if (this.mRecordingTimer != null) {
            this.mRecordingTimer.stop();
        }
        if (this.mPauseVideoBubbleToastHandle != null) {
            this.mBubbleToastManager.closeBubbleToast(this.mPauseVideoBubbleToastHandle);
            this.mPauseVideoBubbleToastHandle = null;
        }
    }

    private void onRecordingStarted(CaptureHandle captureHandle) {
        LOG.V("HTCCamera", "onRecordingStarted() - Start");
        LOG.V("HTCCamera", "onRecordingStarted() - Capture handle : '", captureHandle.name, "'");
        // Events for a handle other than the current video capture are stale and ignored.
        if (this.mCurrentVideoCaptureHandle != captureHandle) {
            LOG.E("HTCCamera", "onRecordingStarted() - Invalid handle, current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
        } else if (this.recordingState.getValue() != RecordingState.Starting) {
            LOG.W("HTCCamera", "onRecordingStarted() - current state is " + this.recordingState.getValue());
        } else {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Started);
            // The timer restarts from zero before the first time update, so elapsed seconds begins
            // at zero.
            this.mRecordingTimer.restart();
            updateRecordingTime();
            if (!isSlowMotionMode()) {
                ICaptureResolutionManager captureResolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
                if (captureResolutionManager != null) {
                    Resolution resolution = captureResolutionManager.videoResolution.getValue();
                    if (resolution != null && resolution.isMmsVideo()) {
                        ToastComponent toastComponent = this.mComponentManager.getComponent(ToastComponent.class);
                        if (toastComponent != null) {
                            // The max file size is shown divided by 1024, with the unit string
                            // appended.
                            toastComponent.showToast(String.format(Locale.US, getString(R.string.mms_recording_limit_size), String.format(Locale.US, "%d %s", Long.valueOf(captureResolutionManager.maxVideoFileSize.getValue().longValue() / 1024), getString(R.string.limit_size_unit))));
                        } else {
                            LOG.E("HTCCamera", "onRecordingStarted() - No IToastManager interface");
                        }
                    }
                } else {
                    LOG.E("HTCCamera", "onRecordingStarted() - No ICaptureResolutionManager interface");
                }
            }
            LOG.V("HTCCamera", "onRecordingStarted() - End");
        }
    }


    private void onTakingPictureStateChanged(TakingPictureState newValue) {
        switch (newValue) {
            case TakingPicture:
                // The capture UI is reopened during capture only in fast shot-to-shot mode;
                // otherwise it stays closed until later handling.
                if (isFastShotToShotMode()) {
                    openCaptureUI();
                    return;
                }
                return;
            case Processing:
                closeCaptureUI();
                return;
            default:
                return;
        }
    }


    private void onTakingPictureFailed(CaptureEventArgs captureEventArgs) {
        LOG.W("HTCCamera", "onTakingPictureFailed() - Start");
        LOG.W("HTCCamera", "onTakingPictureFailed() - Handle : '" + (captureEventArgs.captureHandle != null ? captureEventArgs.captureHandle.name : "null") + "'");
        LOG.W("HTCCamera", "onTakingPictureFailed() - Reason : " + captureEventArgs.failedReason);
        // Failures for a photo handle that is no longer current are ignored, so the current
        // capture's state is not touched.
        if (this.mCurrentPhotoCaptureHandle != captureEventArgs.captureHandle) {
            LOG.E("HTCCamera", "onTakingPictureFailed() - Invalid handle");
            LOG.E("HTCCamera", "onTakingPictureFailed() - Current handle : '" + (this.mCurrentPhotoCaptureHandle != null ? this.mCurrentPhotoCaptureHandle.name : "null") + "'");
            return;
        }
        // The handle is cleared before any state change, so a repeated failure event for it is
        // treated as invalid.
        this.mCurrentPhotoCaptureHandle = null;
        // While paused, only the property state is reset; toasts, unblocking and preview restarts
        // are skipped. A pending video stop is still completed here.
        if (this.isActivityPaused.getValue()) {
            if (this.recordingState.isValueEquals(RecordingState.Stopping)) {
                completeRecording(this.mCurrentVideoCaptureHandle);
            }
            LOG.W("HTCCamera", "onTakingPictureFailed() - isActivityPaused = true");
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            return;
        }
        boolean isRecordingStopped = false;
        boolean isRecordingActive = false;
        // A photo taken during recording must not restart the preview; Stopping and Reviewing also
        // mean the recording still has to be completed below.
        switch (this.recordingState.getValue()) {
            case Started:
                isRecordingActive = true;
                break;
            case Stopping:
            case Reviewing:
                isRecordingActive = true;
                isRecordingStopped = true;
                break;
        }
        // restartPreview() runs only when no recording is active; if it returns false, the picture
        // state goes to Ready.
        if (!isRecordingActive && restartPreview()) {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
        } else {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
        }
        Integer failedReasonStringId = null;
        switch (captureEventArgs.failedReason) {
            case ImageQueueIsFull:
                failedReasonStringId = R.string.image_queue_is_full;
                break;
            case LowInternalDataSpace:
                // Looks up a platform string resource by name at run time from the android
                // package.
                failedReasonStringId = Integer.valueOf(Resources.getSystem().getIdentifier("low_internal_storage_view_text", "string", "android"));
                break;
            case StorageError:
                showStorageToast();
                break;
        }
        if (failedReasonStringId != null) {
            ToastComponent toastComponent = this.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(failedReasonStringId.intValue());
            } else {
                LOG.W("HTCCamera", "onTakingPictureFailed() - No IToastManager interface");
            }
        }
        // Releases the capture block and rotation lock taken for this picture; handles are nulled
        // so they are not released twice.
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mTakingPictureBlockHandle);
        this.mTakingPictureBlockHandle = null;
        if (this.mRotationManager != null) {
            this.mRotationManager.unlockRotation(this.mTakingPictureLockHandle);
            this.mTakingPictureLockHandle = null;
        }
        if (!isRecordingActive) {
            openCaptureUI();
        } else if (isRecordingStopped) {
            resetPreviewState();
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            completeRecording(this.mCurrentVideoCaptureHandle);
        }
        resetAutoCaptureTask();
        LOG.W("HTCCamera", "onTakingPictureFailed() - End");
    }

    private void onRecordingFailed(CaptureEventArgs captureEventArgs) {
        LOG.W("HTCCamera", "onRecordingFailed() - Start");
        LOG.W("HTCCamera", "onRecordingFailed() - Handle : '" + (captureEventArgs.captureHandle != null ? captureEventArgs.captureHandle.name : "null") + "'");
        LOG.W("HTCCamera", "onRecordingFailed() - Reason : " + captureEventArgs.failedReason);
        // Failures for a video handle that is no longer current are ignored.
        if (this.mCurrentVideoCaptureHandle != captureEventArgs.captureHandle) {
            LOG.E("HTCCamera", "onRecordingFailed() - Invalid handle");
            LOG.E("HTCCamera", "onRecordingFailed() - Current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
            return;
        }
        this.mCurrentVideoCaptureHandle = null;
        // -1 marks that no recording time is shown.
        this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(-1));
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
        // While paused, only the recording state is reset; UI, toasts and mode switching are
        // skipped.
        if (this.isActivityPaused.getValue().booleanValue()) {
            LOG.W("HTCCamera", "onRecordingFailed() - isActivityPaused = true");
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
            return;
        }
        ToastComponent toastComponent;
        switch (captureEventArgs.failedReason) {
            case DurationTooShort:
                toastComponent = this.mComponentManager.getComponent(ToastComponent.class);
                if (toastComponent != null) {
                    toastComponent.showToast(R.string.saveing_video_failed_invalid_content);
                    break;
                } else {
                    LOG.W("HTCCamera", "onRecordingFailed() - No IToastManager interface");
                    break;
                }
            case LowInternalDataSpace:
                toastComponent = this.mComponentManager.getComponent(ToastComponent.class);
                if (toastComponent != null) {
                    toastComponent.showToast(Resources.getSystem().getIdentifier("low_internal_storage_view_text", "string", "android"));
                    break;
                } else {
                    LOG.W("HTCCamera", "onRecordingFailed() - No IToastManager interface");
                    break;
                }
            case StorageError:
                showStorageToast();
                break;
        }
        // This compares the Property object itself with an enum value, not its current value.
        if (this.recordingState.equals(RecordingState.Started) || this.recordingState.equals(RecordingState.Stopping)) {
            LOG.W("HTCCamera", "onRecordingFailed() - failed to stop recording after recording started, reset preview related properties");
            resetPreviewState();
            this.isPreviewStarting.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
            this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        }
        this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Ready);
        this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Ready);
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mRecordingBlockHandle);
        this.mRecordingBlockHandle = null;
        if (this.mRotationManager != null) {
            this.mRotationManager.unlockRotation(this.mRecordingLockHandle);
            this.mRecordingLockHandle = null;
        }
        openCaptureUI();
        // Continuous auto-focus is re-enabled only if this class holds the handle that disabled
        // it; the handle is then cleared.
        if (this.mContiAFDisableHandle != null && this.mAutoFocusController != null) {
            LOG.W("HTCCamera", "onRecordingFailed() - Enable continuous auto-focus");
            this.mAutoFocusController.enableContinuousAutoFocus(this.mContiAFDisableHandle);
            this.mContiAFDisableHandle = null;
        }
        // This compares the Property object itself with an enum value, not its current value.
        if (this.cameraMode.equals(CameraMode.Video)) {
            if (this.mIsRecordingInPhotoMode) {
                LOG.W("HTCCamera", "onRecordingFailed() - Switch back to photo mode");
                this.mIsRecordingInPhotoMode = false;
                // Preview is restarted in photo mode only if the mode switch succeeded.
                if (switchMode(null, CameraMode.Photo)) {
                    startPreview(null);
                } else {
                    LOG.E("HTCCamera", "onRecordingFailed() - Fail to switch mode");
                }
            } else {
                LOG.W("HTCCamera", "onRecordingFailed() - Switch back to video mode");
                startPreview(null);
            }
        }
        LOG.W("HTCCamera", "onRecordingFailed() - end");
    }

    private void onRecordingStopped(CaptureHandle captureHandle) {
        LOG.V("HTCCamera", "onRecordingStopped() - Start");
        LOG.V("HTCCamera", "onRecordingStopped() - Capture handle : '", captureHandle.name, "'");
        // Stop events for a handle that is not current are ignored.
        if (this.mCurrentVideoCaptureHandle != captureHandle) {
            LOG.E("HTCCamera", "onRecordingStopped() - Invalid handle, current handle : '" + (this.mCurrentVideoCaptureHandle != null ? this.mCurrentVideoCaptureHandle.name : "null") + "'");
            return;
        }
        if (this.mUIHandler != null) {
            this.mUIHandler.removeCallbacks(this.mUpdateRecordingTimeRunnable);
        }
        switch (this.recordingState.getValue()) {
            case Started:
            case Starting:
                this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Stopping);
                break;
            default:
                break;
        }
        boolean hasTakingPictureFailed = false;
        if (this.isAutoFocusing.getValue().booleanValue()) {
            LOG.W("HTCCamera", "onRecordingStopped() - Clear focus state");
            // A focus in progress is cancelled when recording stops, with the focusing state reset
            // to 1 first.
            this.mFocusingState = 1;
            cancelAutoFocus();
        }
        // A picture still Starting when recording stops is failed here. That path already
        // completes the recording, so completeRecording is skipped below to avoid running it
        // twice.
        if (this.takingPictureState.isValueEquals(TakingPictureState.Starting)) {
            onTakingPictureFailed(new CaptureEventArgs(this.mCurrentPhotoCaptureHandle, CaptureFailedReason.InvalidState));
            hasTakingPictureFailed = true;
        }
        this.mCaptureUIBlockManager.unblockCaptureUI(this.mRecordingBlockHandle);
        this.mRecordingBlockHandle = null;
        this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(-1));
        resetScreenSaveTimer();
        resetPreviewState();
        this.isPreviewStarted.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        if (needsActionScreen()) {
            closeCaptureUI();
        }
        if (!hasTakingPictureFailed) {
            completeRecording(captureHandle);
        }
        LOG.V("HTCCamera", "onRecordingStopped() - End");
    }

    final void onRecordingLimitStateChanged(RecordingLimitState reason) {
        LOG.V("HTCCamera", "onRecordingLimitStateChanged(", reason, ")");
        // 0 means no toast; reasons other than the two handled cases leave it 0.
        int resourceId = 0;
        switch (reason) {
            case FileSystemLimitReached:
                resourceId = R.string.mass_storage_fs_max_file_reach;
                break;
            case StorageSpaceLimitReached:
                // Anything not classed as internal storage gets the general not-enough-space text.
                if (StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL) {
                    resourceId = R.string.not_enough_space;
                } else {
                    resourceId = R.string.not_enough_phone_storage;
                }
                break;
        }
        if (resourceId != 0) {
            ToastComponent toastComponent = this.mComponentManager.getComponent(ToastComponent.class);
            if (toastComponent != null) {
                toastComponent.showToast(resourceId);
            } else {
                LOG.W("HTCCamera", "onRecordingLimitStateChanged() - No IToastManager interface");
            }
        }
    }

    final void updateRecordingTime() {
        LOG.V("HTCCamera", "updateRecordingTime() - start");
        if (!this.mIsUIReady) {
            LOG.V("HTCCamera", "updateRecordingTime() - mIsUIReady = false");
        } else if (this.recordingState.getValue() == RecordingState.Started || this.recordingState.getValue() == RecordingState.Pausing) {
            long milliSecondDiff = this.mRecordingTimer.getElapsedMilliSeconds();
            long seconds = milliSecondDiff / 1000;
            // Delay until the next whole second. Example: 2350 ms elapsed gives seconds = 2 and a
            // delay of 1000 - 350 = 650 ms, which the clamp below raises to 800.
            this.mUpdateCountDuration = 1000 - (milliSecondDiff - (seconds * 1000));
            // Keeps ticks between 800 and 1000 ms, so a late tick never schedules a near-zero
            // repost and updates never drift beyond one second.
            if (this.mUpdateCountDuration < 800) {
                this.mUpdateCountDuration = 800;
            } else if (this.mUpdateCountDuration > 1000) {
                this.mUpdateCountDuration = 1000;
            }
            // The capture UI stays blocked until at least one full second has been recorded; the
            // block handle is released only once and then nulled so it is not unblocked twice.
            if (seconds >= 1L && mRecordingBlockHandle != null) {
                LOG.W("HTCCamera", "UnBlock Capture UI - start recorder, unblock time = " + seconds);
                mCaptureUIBlockManager.unblockCaptureUI(mRecordingBlockHandle);
                mRecordingBlockHandle = null;
            }
            this.elapsedRecordingSeconds.setValue(this.mPropertyOwnerKey, Long.valueOf(seconds));
            HandlerUtils.removeMessage(this.mUIHandler, MainHandler.MSG_SCREEN_SAVE);
            Duration maxDuration;
            ICaptureResolutionManager resolutionManager = this.mCameraThread.getComponentManager().getComponent(ICaptureResolutionManager.class);
            if (resolutionManager != null) {
                maxDuration = resolutionManager.maxVideoDuration.getValue();
            } else {
                maxDuration = Duration.INFINITE;
            }

            // With an infinite limit, Long.MAX_VALUE keeps remainingSeconds positive so the
            // timeout test below never fires.
            long remainingSeconds = maxDuration.isInfinite() ? Long.MAX_VALUE : maxDuration.getSeconds() - seconds;
            boolean isTimeout = false;
            // At zero seconds no timeout is declared even if the limit is zero or negative, so the
            // first tick always reschedules.
            if (seconds != 0 && remainingSeconds <= 0) {
                isTimeout = true;
            }
            // On timeout no further tick is posted, so the displayed time freezes at the limit.
            if (isTimeout) {
                LOG.W("HTCCamera", "updateRecordingTime() - Timeout");
            } else {
                if (this.mUIHandler != null) {
                    // Removes any pending tick before posting, so only one update runnable is
                    // queued at a time.
                    HandlerUtils.removeCallback(this.mUIHandler, this.mUpdateRecordingTimeRunnable);
                }
                invokeAsync(this.mUpdateRecordingTimeRunnable, this.mUpdateCountDuration);
            }
            LOG.V("HTCCamera", "updateRecordingTime() - end");
        } else {
            LOG.V("HTCCamera", "updateRecordingTime() - isRecording = false");
        }
    }

    public final void notifyProcessingTakenPictures() {
        threadAccessCheck();
        // The Processing state can only be entered from TakingPicture; other states are logged and
        // left unchanged.
        if (this.takingPictureState.getValue() != TakingPictureState.TakingPicture) {
            LOG.E("HTCCamera", "notifyProcessingTakenPictures() - current state : " + this.takingPictureState.getValue());
        } else {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Processing);
        }
    }

    private void onStorageStateChanged(StorageState valueToSet) {
        LOG.W("HTCCamera", "onStorageStateChanged(" + valueToSet + ")");
        // setValue returns true only when the value changed, so repeated identical storage states
        // produce no toasts or closings.
        if (this.storageState.setValue(this.mPropertyOwnerKey, valueToSet)) {
            switch (valueToSet) {
                case NoStorage:
                case Unknown:
                    LOG.W("HTCCamera", "onStorageStateChanged() - Close action screen");
                    closeActionScreen();
                    break;
            }
            showStorageToast();
            // The self-timer is closed on any storage problem, except when started in
            // ContactsPhoto mode.
            if (valueToSet != StorageState.OK && this.mStartMode != CameraStartMode.ContactsPhoto) {
                LOG.W("HTCCamera", "onStorageStateChanged() - Close self-timer");
                closeSelfTimer();
            }
        }
    }

    private void onPreviewStopped() {
        LOG.V("HTCCamera", "onPreviewStopped() - start");
        // Only Ready states fall back to Preparing; capture states already in progress are left as
        // they are.
        if (this.takingPictureState.isValueEquals(TakingPictureState.Ready)) {
            this.takingPictureState.setValue(this.mPropertyOwnerKey, TakingPictureState.Preparing);
        }
        if (this.recordingState.isValueEquals(RecordingState.Ready)) {
            this.recordingState.setValue(this.mPropertyOwnerKey, RecordingState.Preparing);
        }
        this.isFirstPreviewFrameReceived.setValue(this.mPropertyOwnerKey, Boolean.valueOf(false));
        LOG.V("HTCCamera", "onPreviewStopped() - end");
    }

    private void showStorageToast() {
        // No toast before the camera thread exists, while paused, or when started for a contacts
        // photo.
        if(mCameraThread != null && !isActivityPaused.getValue() && mStartMode != CameraStartMode.ContactsPhoto) {
            ToastComponent manager = mComponentManager.getComponent(ToastComponent.class);
            if(manager == null) {
                LOG.W("HTCCamera", "showStorageToast() - No IToastManager interface");
            } else {
                int r = 0;
                switch(storageState.getValue()) {
                    case NoStorage:
                        r = R.string.camera_string_no_SD_card;
                        break;
                    case OK:
                        // A healthy storage shows no toast.
                        return;
                    case Shared:
                        // Wording depends on whether the current storage is internal phone storage
                        // or removable media, and for shared storage also on Photo versus video
                        // mode.
                        if(StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL)
                            r = cameraMode.getValue() == CameraMode.Photo ? R.string.mass_storage_camera : R.string.mass_storage_camcorder;
                        else
                            r = cameraMode.getValue() == CameraMode.Photo ? R.string.mass_storage_phone_camera : R.string.mass_storage_phone_camcorder;
                        break;
                    case Full:
                        if(StorageUtils.getStorageType(mStorageManager.getProperty(IStorageManager.PROPERTY_STORAGE)) != StorageType.INTERNAL)
                            r = R.string.not_enough_space;
                        else
                            r = R.string.not_enough_phone_storage;
                        break;
                    case ReadOnly:
                        r = R.string.not_write_storage;
                        break;
                    default:
                        LOG.E("HTCCamera", (new StringBuilder()).append("Unknown storage state : ").append(storageState.getValue()).toString());
                        return;
                }
                manager.showToast(r);
            }
        }
    }

	public final ThreadMonitor getThreadMonitor() {
		return mThreadMonitor;
	}

	private void onCameraModeChanged(CameraModeChangeEventArgs args) {
		LOG.V("HTCCamera", "onCameraModeChanged() - Handle : ", args.handle);

		// A null current handle accepts any event; a different non-null handle means the event
		// belongs to a stale mode change.
		if (mChangingModeHandle != null && mChangingModeHandle != args.handle) {
			LOG.E("HTCCamera", "onCameraModeChanged() - Invalid handle, current handle : "
					+ mChangingModeHandle);
			return;
		}

		mChangingModeHandle = null;
	}

	private void onCameraModeChangeFailed(CameraModeChangeEventArgs args) {
		LOG.W("HTCCamera", "Failed to switching mode to " + args.targetMode);
		// Only two modes exist here, so the mode to restore is the opposite of the one that
		// failed.
		CameraMode lastMode = (args.targetMode == CameraMode.Photo) ? CameraMode.Video
				: CameraMode.Photo;
		switch (lastMode) {
		case Photo:
			changetoCameraMode(true, isPreviewStarting.getValue());
			break;
		case Video:
			changetoVideoMode(true, isPreviewStarting.getValue());
			break;
		}
		// A recording that was waiting on the switch to Video is put back to Ready so it does not
		// stay in Starting.
		if (args.targetMode == CameraMode.Video
				&& recordingState.isValueEquals(RecordingState.Starting)) {
			LOG.W("HTCCamera",
					"onCameraModeChangeFailed() - Cancel video recording");
			recordingState.setValue(mPropertyOwnerKey,
					RecordingState.Ready);
		}
		// Passing null still runs the preview-started handling so the UI leaves its waiting state
		// after the rollback.
		onPreviewStarted(null);
	}

	final void onAutoFocusStarting(AutoFocusEventArgs args) {
		// Events for a focus request that is no longer current are ignored silently.
		if (mCurrentFocusHandle != args.handle) {

		} else if (!isActivityPaused.getValue()
				&& mFocusingState != 0
				&& getProperty(PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED 
				&& args.focusMode != AutoFocusMode.BeforeCapture) {
			if (mCameraThread != null && mAudioManager != null
					&& !FeatureConfig.isMuteFocusSound()
					&& mCameraThread.isShutterSoundNeeded()) {
				// The focusing sound is loaded into memory once, on first use, and the handle is
				// reused afterwards.
				if (mFocusingSoundHandle == null) {
					// focusing sound resource
					mFocusingSoundHandle = mAudioManager.loadSoundToMemory(2131165196);
				}
				if ((recordingState.getValue() == RecordingState.Ready)
						&& ((focusMode.getValue() == AutoFocusMode.Touch) || HTCCamera.bFocusFromPress)) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
				} else if (isAutoCaptureTask()) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
				} else if (((args.focusMode == AutoFocusMode.Face) || (args.focusMode == AutoFocusMode.Facetouch))
						&& mIsTouchFaceFocus) {
					LOG.V("HTCCamera", "Play Focusing Sound");
					mAudioManager.playInMemorySound(mFocusingSoundHandle, 0, false);
					mIsTouchFaceFocus = false;
				}
			}
			// The touch-face flag is cleared on every path, whether or not a sound was played, so
			// it applies only to the focus it was set for.
			mIsTouchFaceFocus = false;
		} else {
			mIsTouchFaceFocus = false;
		}
	}

	final void onAutoFocusFinished(AutoFocusEventArgs args) {
		LOG.V("HTCCamera", "onAutoFocusFinished() - Handle : \'", args.handle.name, "\'");
		if (mCurrentFocusHandle != args.handle) {
			LOG.W("HTCCamera", "onAutoFocusFinished() - Invalid handle");
			LOG.V("HTCCamera",
					"onAutoFocusFinished() - Current handle : \'",
					mCurrentFocusHandle != null ? mCurrentFocusHandle.name: "null", "\'");
			return;
		}

		mCurrentFocusHandle = null;
		isAutoFocusing.setValue(mPropertyOwnerKey, false);

		// Distortion and depth-of-field effects skip the delayed touch-focus message but still run
		// the post-focus actions below.
		if (currentEffect.getValue() instanceof DistortionEffect || currentEffect.getValue() instanceof DepthOfFieldEffect)
			;
		else if (hasAutoFocus.getValue()
				&& mIsTouchScreen
				&& (args.focusMode == AutoFocusMode.Touch || args.focusMode == AutoFocusMode.Facetouch)) {
			// Delay is whatever is left of one second since the last touch down, never negative;
			// e.g. touch at 5000 ms, focus done at 5300 ms gives 700 ms, done at 6200 ms gives 0.
			long timeoutMs = Math.max(
					0,
					1000 - (SystemClock.elapsedRealtime() - mLastTouchDownTime));
			// Only one pending MSG_LOCK_2A is kept, so repeated focus results restart the timer
			// instead of queuing several.
			mUIHandler.removeMessages(MainHandler.MSG_LOCK_2A);
			mUIHandler.sendEmptyMessageDelayed(MainHandler.MSG_LOCK_2A, timeoutMs);
		}

		performActionsAfterAutoFocus();
	}

	private void performActionsAfterAutoFocus() {
		LOG.V("HTCCamera", "performActionsAfterAutoFocus() - start");
		if (mIsUIReady == false) {
			LOG.V("HTCCamera", "performActionsAfterAutoFocus() - mIsUIReady = false");
			return;
		}

		// State 0 means focus was interrupted; the capture UI block and the flags are left
		// untouched here.
		if (mFocusingState == 0) {
			/**
			 * Focus is interrupted
			 */
			LOG.W("HTCCamera", "Enter this state only when interrupt focus !!!");
			LOG.V("HTCCamera", "performActionsAfterAutoFocus() - mFocusingState = NO_FOCUSING");
			return;
		}

		// States: 1 unblocks only, 2 unblocks and shoots in Photo mode only, 3 unblocks and
		// shoots, 4 unblocks and starts recording; any other value is only logged.
		switch (mFocusingState) {
		case 1:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - take focus end");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;
			break;
		case 2:
			if (cameraMode.getValue() == CameraMode.Photo) {
				LOG.W("HTCCamera", "performActionsAfterAutoFocus() - take focus end, and then take picture");
				mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
				mAutoFocusingBlockHandle = null;

				LOG.W("HTCCamera", "performActionsAfterAutoFocus() - Freeze UI - take focus end, and then take picture");
				takePicture(lastTakingPictureTriggerSource.getValue());
			}
			break;
		case 3:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - take picture after focusing");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;

			takePicture(lastTakingPictureTriggerSource.getValue());
			break;
		case 4:
			LOG.W("HTCCamera", "performActionsAfterAutoFocus() - UnBlock Capture UI - record after focusing");
			mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
			mAutoFocusingBlockHandle = null;

			triggerRecord();

			break;
		default:
			LOG.E("HTCCamera", "performActionsAfterAutoFocus() - unknown focus state !!!");
			break;
		}

		LOG.W("HTCCamera", "Finish Focus - mFocusingState = NO_FOCUSING");
		// Reset after every handled or unknown state so the next focus starts from NO_FOCUSING.
		mFocusingState = 0;
		HTCCamera.bFocusFromPress = false;

		LOG.V("HTCCamera", "performActionsAfterAutoFocus() - end");
	}
	
	final void onAutoFocusCanceled(AutoFocusEventArgs args) {
		LOG.V("HTCCamera", "onAutoFocusCanceled() - Handle : \'", args.handle.name, "\'");

		if (mCurrentFocusHandle != args.handle) {
			LOG.W("HTCCamera", "onAutoFocusCanceled() - Invalid handle");
			LOG.V("HTCCamera",
					"onAutoFocusCanceled() - Current handle : \'",
					mCurrentFocusHandle != null ? mCurrentFocusHandle.name
							: "null", "\'");
			return;
		}

		// Runs the pending action for the current focusing state before that state is cleared;
		// calling it after the reset would see state 0 and do nothing.
		performActionsAfterAutoFocus();
		mIsTouchFaceFocus = false;
		mCurrentFocusHandle = null;
		mFocusingState = 0;
		isAutoFocusing.setValue(mPropertyOwnerKey, false);
		// Unblocks again even though performActionsAfterAutoFocus may already have done it,
		// because that method returns early when the UI is not ready and leaves the block in
		// place.
		mCaptureUIBlockManager.unblockCaptureUI(mAutoFocusingBlockHandle);
		mAutoFocusingBlockHandle = null;

		autoFocusCanceledEvent.raise(this, com.htc.camera.event.EventArgs.empty);
	}

	/**
	 * Each call adds a new handle, even for the same reason; fast shot-to-shot stays disabled
	 * until every handle is passed back to restoreFastShotToShot.
	 */
	public final Handle disableFastShotToShot(String reason) {
		Handle handle = new Handle(reason);
		mDisableFastShotToShotHandles.add(handle);
		LOG.V("HTCCamera", "disableFastShotToShot() - Add disable handle: ", reason);
		return handle;
	}

	public final void restoreFastShotToShot(Handle handle) {
		mDisableFastShotToShotHandles.remove(handle);
		LOG.V("HTCCamera", "restoreFastShotToShot() - Remove handle: ", handle.name,
				", remaining handles size: ",
				mDisableFastShotToShotHandles.size());
	}

	public final boolean isFastShotToShotMode() {
		boolean result = false;

		if (!isActivityPaused.getValue() && !mIdle
				&& cameraMode.isValueEquals(CameraMode.Photo)) {
			// A GIF scene enables fast shot-to-shot and ignores the disable handles and the other
			// checks.
			if (currentScene.getValue() instanceof GifModeScene) {
				result = true;
			} else {
				// Outside GIF scenes fast shot-to-shot also needs no self timer, no action screen
				// unless a continuous burst was detected, no service mode and no active UFocus.
				if ((getProperty(PROPERTY_SELF_TIMER_INTERVAL).getSeconds() <= 0)
						&& (!needsActionScreen() || autoDetectedScene
								.equals(AutoDetectedScene.ContinuousBurst))
						&& !isServiceMode()
						&& (mUFocusController == null
								|| !mUFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE))) {
					result = (mDisableFastShotToShotHandles.size() == 0) ? true
							: false;
				}
			}
		}

		return result;
	}

	/**
	 * Throws IllegalArgumentException when either property is null or the ownership rule is
	 * broken.
	 */
	public final <T> void bindProperties(Property<T> source, Property<T> target) {
		threadAccessCheck();

		if (source == null) {
			Debugger.printArgumentNullLog("source");
			throw new IllegalArgumentException();
		}

		if (target == null) {
			Debugger.printArgumentNullLog("target");
			throw new IllegalArgumentException();
		}

		// Binding is one way into this activity's own properties: the source must be owned
		// elsewhere and the target by this activity.
		if (source.checkOwnerKey(mPropertyOwnerKey)) {
			LOG.E("HTCCamera", "bindProperty() - Cannot bind from HTCCamera's property");
			throw new IllegalArgumentException();
		}

		if (!target.checkOwnerKey(mPropertyOwnerKey)) {
			LOG.E("HTCCamera", "bindProperty() - Can only bind to HTCCamera's property");
			throw new IllegalArgumentException();
		}

		LOG.W("HTCCamera", "Bind [" + source.name + "] to [" + target.name
				+ "]");
		target.bind(source, mPropertyOwnerKey);
	}

	private void onEffectPanelStateChanged(UIState state) {
		switch (state) {
		case Opening:
			LOG.V("HTCCamera", "Effect Panel is opening");
			// Only a plain focus in progress (state 1) is cancelled when the effect panel opens,
			// and only if the device allows it.
			if (this.mFocusingState == 1) {
				if (DisplayDevice.canCancelFocus()) {
					LOG.W("HTCCamera", "onEffectPanelOpening when focusing, cancel focus");
					cancelAutoFocus();
					LOG.W("HTCCamera", "UnBlock Capture UI - onEffectPanelOpening and cancel focus");
				} else {
					LOG.E("HTCCamera", "onPanelMove when focusing, but device can't cancel focus");
				}
			}
			break;
		}
	}

	public final void resetToDefault() {
		LOG.W("HTCCamera", "resetToDefault() - start");
		threadAccessCheck();

		TakingPictureState takingPictureStateRef = takingPictureState.getValue();
		// A reset runs only when neither capture nor recording is under way; otherwise it is just
		// logged.
		switch (takingPictureStateRef) {
		case Preparing:
		case Ready:
			RecordingState recordingStateRef = recordingState.getValue();
			switch (recordingStateRef) {
			case Preparing:
			case Ready:
				// The camera is closed before the zoom reset and reopened by startPreview, so
				// defaults take effect on a fresh start.
				stopPreview();
				if (mCameraThread != null)
					mCameraThread.closeCamera();

				// The flag is raised only around the zoom reset so listeners can tell a reset from
				// a user zoom change.
				isResettingToDefault.setValue(mPropertyOwnerKey, true);
				if (mCameraThread != null)
					mCameraThread.resetZoom(true);
				isResettingToDefault.setValue(mPropertyOwnerKey, false);
				startPreview(false, null);
				LOG.W("HTCCamera", "resetToDefault() - end");
				break;
			default:
				LOG.E("HTCCamera", "resetToDefault() - Recording picture state is "
						+ recordingState);
				break;
			}
			break;
		default:
			LOG.E("HTCCamera", "resetToDefault() - Taking picture state is "
					+ takingPictureState);
		}
	}

	public final boolean startPreview() {
		return startPreview(true, null);
	}

	public final boolean startPreview(CameraType type) {
		return startPreview(false, type);
	}

	public final boolean startPreview(boolean direct) {
		return startPreview(direct, null);
	}

	/**
	 * Returns true when a start was issued or the preview is already running; false when a start
	 * is in progress, the activity is pausing or paused, the camera is idle, no camera thread
	 * exists, or the viewfinder is not ready.
	 */
	private boolean startPreview(boolean direct, CameraType type) {
		LOG.V("HTCCamera", "startPreview(", direct, ", ", type, ")");

		boolean isFinalStartSucceeded = false;

		CameraPreviewState estimatedState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);

		switch (estimatedState) {
		case STARTING:
			LOG.W("HTCCamera", "startPreview() - Preview is already starting");
			Debugger.printStackTrace("startPreview()");
			break;
		default:
			if (isActivityPausing.getValue()) {
				LOG.E("HTCCamera", "startPreview() - Activity is pausing");
				break;
			}

			if (isActivityPaused.getValue()) {
				LOG.E("HTCCamera", "startPreview() - Activity is paused");
				break;
			}

			if (mIdle) {
				LOG.E("HTCCamera", "startPreview() - Camera is deactivated");
				break;
			}

			if (mCameraThread == null) {
				LOG.E("HTCCamera", "startPreview() - No camera thread");
				break;
			}

			if (!mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
				LOG.E("HTCCamera", "startPreview() - Preview resource is not ready");
				Debugger.printStackTrace("startPreview()");
				break;
			}

			// A null type means the current camera type.
			if (type == null)
				type = cameraType.getValue();

			setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
			// setReadOnlyProperty can trigger listeners that stop the preview at once, so the
			// state is read back; only if it is still STARTING does the start go ahead and the
			// capture UI get blocked.
			if (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTING) {
				LOG.W("HTCCamera", "startPreview() - Stop preview while starting preview");
			} else {
				// Each new start resets the failure count and holds a capture UI block until the
				// start completes.
				mStartingPreviewFailureCount = 0;
				mStartingPreviewBlockHandle = mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
				isPreviewStarting.setValue(mPropertyOwnerKey, true);

				if (direct) {
					mStartingPreviewHandle = mCameraThread.startPreviewDirectly();
				} else {
					mStartingPreviewHandle = mCameraThread.startPreview(type);
				}
				LOG.V("HTCCamera", "startPreview() - Handle : ", mStartingPreviewHandle);

				isFinalStartSucceeded = true;
			}
			break;
		case STARTED:
			LOG.V("HTCCamera", "startPreview() - Preview is already started");
			isFinalStartSucceeded = true;
			break;
		}

		return isFinalStartSucceeded;
	}

	public final boolean restartPreview() {
		LOG.V("HTCCamera", "restartPreview()");

		boolean isFinalStartSucceeded = false;

		CameraPreviewState estimatedState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);

		switch (estimatedState) {
		case STARTING:
			LOG.W("HTCCamera", "restartPreview() - Preview is already starting");
			break;
		case STOPPING:
			// Falls through on purpose: a restart is allowed while stopping and goes through the
			// same pause, idle, thread and viewfinder checks as the default case.
			LOG.W("HTCCamera", "restartPreview() - Start preview while stopping preview");
		default:
			if (isActivityPausing.getValue()) {
				LOG.E("HTCCamera", "restartPreview() - Activity is pausing");
				break;
			}

			if (isActivityPaused.getValue()) {
				LOG.E("HTCCamera", "restartPreview() - Activity is paused");
				break;
			}

			if (mIdle) {
				LOG.E("HTCCamera", "restartPreview() - Camera is deactivated");
				break;
			}

			if (mCameraThread == null) {
				LOG.E("HTCCamera", "restartPreview() - No camera thread");
				break;
			}

			if (!mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY)) {
				LOG.E("HTCCamera", "restartPreview() - Preview resource is not ready");
				Debugger.printStackTrace("restartPreview()");
				break;
			}

			setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTING);
			// Listeners fired by setting STARTING may have stopped the preview already; in that
			// case nothing is blocked and the method returns false.
			if (getProperty(PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTING) {
				LOG.W("HTCCamera", "restartPreview() - Stop preview while starting preview");
				break;
			}
			mStartingPreviewFailureCount = 0;
			mStartingPreviewBlockHandle = mCaptureUIBlockManager.blockCaptureUI("Starting preview", 0);
			isPreviewStarting.setValue(mPropertyOwnerKey, true);

			mStartingPreviewHandle = mCameraThread.restartPreview(cameraType.getValue());
			LOG.V("HTCCamera", "restartPreview() - Handle : ", mStartingPreviewHandle);

			isFinalStartSucceeded = true;
			break;
		}

		return isFinalStartSucceeded;
	}

	public final void stopPreview() {
		stopPreview(false, false);
	}

    /**
     * Stop preview.
     * @param forceStop If true, the preview is stopped even when the preview state changed while
     * switching it to stopping. Otherwise, stopping is skipped in that case.
     * @param releaseCamera Passed to the camera thread's stopPreview().
     */
    private void stopPreview(boolean forceStop, boolean releaseCamera) {
        LOG.W("HTCCamera", "stopPreview(" + forceStop + ")");
        threadAccessCheck();

        CameraPreviewState previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        switch (previewState) {
            case STOPPING:
                LOG.W("HTCCamera", "stopPreview() - Preview is slready stopping");
                return;

            // Stopping while starting is allowed. The pending start is cancelled on the camera
            // thread below.
            case STARTING:
                LOG.W("HTCCamera", "stopPreview() - Stop preview while starting preview");
                break;

            case STOPPED:
                LOG.W("HTCCamera", "stopPreview() - Preview is not started yet");
                return;

            default:
                break;
        }

        // A listener of this change may run synchronously and move the state again, for example by
        // starting preview. The state is therefore read back at once to see whether STOPPING
        // survived.
        setReadOnlyProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPING);
        previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        if (previewState != CameraPreviewState.STOPPING) {
            LOG.W("HTCCamera", "stopPreview() - Start preview while stopping preview");
            // Without forceStop, a restart that raced in during the change is left alone. With
            // forceStop, the camera is stopped anyway and the state ends at STOPPED.
            if (!forceStop) {
                return;
            }
        }
        isPreviewStarting.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
        isPreviewStarted.setValue(mPropertyOwnerKey, Boolean.valueOf(false));

        if (mCameraThread != null) {
            // The pending start is cancelled before the stop. Otherwise a start still queued on
            // the camera thread could run after stopPreview().
            mCameraThread.cancelStartingPreview();
            mCameraThread.stopPreview(releaseCamera);
        } else {
            LOG.E("HTCCamera", "stopPreview() - No camera thread");
        }
        // The capture UI block taken for starting preview is released here. Otherwise capture
        // would stay blocked after preview stops.
        if (mStartingPreviewBlockHandle != null) {
            mCaptureUIBlockManager.unblockCaptureUI(mStartingPreviewBlockHandle);
            mStartingPreviewBlockHandle = null;
        }
        mStartingPreviewHandle = null;
        mChangingModeHandle = null;
        // STOPPED is set even when there is no camera thread, so the state cannot stay stuck at
        // STOPPING.
        setReadOnlyProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPED);
    }

    final void resetPreviewState() {
        CameraPreviewState previewState = getProperty(PROPERTY_CAMERA_PREVIEW_STATE);
        switch (previewState) {
            case STARTED:
            case STARTING:
                // This falls through on purpose. STARTED and STARTING pass through STOPPING and
                // then reach STOPPED, so listeners see the same sequence as a normal stop.
                setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPING);
            case STOPPING:
                setReadOnlyProperty(PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STOPPED);
            default:
                break;
        }
    }

    public final void notifyPopupBubbleClosed() {
        threadAccessCheck();
        // Extra close calls are logged with a stack trace and ignored. The counter never goes
        // below 0.
        if (mPopupBubbleCount == 0) {
            LOG.W("HTCCamera", "notifyPopupBubbleClosed() - Counter is 0");
            Debugger.printStackTrace("notifyPopupBubbleClosed()");
        } else {
            mPopupBubbleCount--;
            // hasPopupBubble changes only on the 1→0 and 0→1 edges, so nested bubbles raise a
            // single change each way.
            if (mPopupBubbleCount == 0) {
                hasPopupBubble.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
            }
        }
    }

    public final void notifyPopupBubbleOpened() {
        threadAccessCheck();
        mPopupBubbleCount++;
        if (mPopupBubbleCount == 1) {
            hasPopupBubble.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        }
    }

    final void onExternalCommandReceived(ExternalCommandEventArgs args) {
        String command = args.command;
        if (command.equals("activate")) {
            activate();
        } else if (command.equals("deactivate")) {
            deactivate();
        } else if (command.equals("help")) {
            args.response("HTCCamera", "activate");
            args.response("HTCCamera", "deactivate");
            args.response("HTCCamera", "switch_camera CAMERA_TYPE(Main/Main3D/Front/Front3D)");
            args.response("HTCCamera", "take_picture");
            // Help returns before setHandled(), so other receivers can append their own help
            // lines.
            return;
        } else if (command.equals("switch_camera")) {
            if (args.arguments.length > 0) {
                try {
                    // Enum.valueOf throws for a name not in CameraType. That case is caught below
                    // and reported as an unknown camera.
                    if (!switchMode(Enum.valueOf(CameraType.class, args.arguments[0]), null)) {
                        args.response("HTCCamera", "Cannot switch camera to '" + args.arguments[0] + "'");
                    }
                } catch (Throwable e) {
                    LOG.W("HTCCamera", "onExternalCommandReceived() - Unknow camera argument from external command");
                    args.response("HTCCamera", "Unknown camera '" + args.arguments[0] + "'");
                }
            } else {
                args.response("HTCCamera", "No camera specified");
            }
        } else if (command.equals("take_picture")) {
            if (takePicture("External Command")) {
                args.response("HTCCamera", "Take one picture");
            } else {
                args.response("HTCCamera", "Cannot take picture");
            }
        } else {
            // Unknown commands return without setHandled(), so other receivers can still handle
            // them.
            return;
        }
        args.setHandled();
    }

    public final ViewGroup getCaptureUiContainer() {
        return mCaptureUiContainer;
    }

    public final ViewGroup getFullScreenCaptureUiContainer() {
        return mFullScreenCaptureUiContainer;
    }

    public final boolean isRecordingFromPhotoMode() {
        return mIsRecordingInPhotoMode;
    }

    private void leaveQuickLaunchState() {
        LOG.V("HTCCamera", "leaveQuickLaunchState()");
        Boolean quickLaunchState = isQuickLaunchState.getValue();
        // Quick launch is left only while the activity is not paused. The first frame cache is
        // turned off before the property changes.
        if (quickLaunchState.booleanValue() && !isActivityPaused.getValue().booleanValue()) {
            if (mCameraThread != null) {
                mCameraThread.setFirstFrameCacheState(false);
            }
            isQuickLaunchState.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
        }
    }

    /** Invoke the runnable on the UI thread. Non-blocking invoking.
     * @param runnable Runnable
     */
    @Override
    public final boolean invokeAsync(Runnable runnable) {
        return invokeAsync(runnable, 0);
    }

    public final boolean invokeAsync(Runnable runnable, long delayMillis) {
        // This returns false when the UI handler is not yet created or already gone. Callers must
        // handle the runnable not running.
        if (mUIHandler != null) {
            Message message = Message.obtain(mUIHandler, MainHandler.MSG_ON_UI_THREAD, runnable);
            boolean success;
            // A zero or negative delay posts immediately. A failed send recycles the message,
            // since the handler will never consume it.
            if (delayMillis <= 0) {
                success = mUIHandler.sendMessage(message);
            } else {
                success = mUIHandler.sendMessageDelayed(message, delayMillis);
            }
            if (!success) {
                message.recycle();
                LOG.E("HTCCamera", "invokeAsync() - Fail to post to UI thread handler");
                return false;
            }
        } else {
            LOG.E("HTCCamera", "invokeAsync() - No UI thread handler");
            return false;
        }
        return true;
    }

    public final void notifyCameraThreadBlocked(final CameraThreadBlockReason reason) {
        LOG.W("HTCCamera", "notifyCameraThreadBlocked(" + reason + ")");
        // On the main thread, the handler runs directly. From any other thread it is posted to the
        // UI handler, because finish() and the property changes must run on the UI thread.
        if (Thread.currentThread() == mMainThread) {
            onCameraThreadBlocked(reason);
        } else {
            if (!invokeAsync(new HTCCamera$48(this, reason))) {
                LOG.E("HTCCamera", "notifyCameraThreadBlocked() - Cannot notify UI thread");
            }
        }
    }

    final void onCameraThreadBlocked(CameraThreadBlockReason reason) {
        LOG.W("HTCCamera", "onCameraThreadBlocked(" + reason + ")");
        // isActivityPausing is marked before finishing, so that components stop new work while the
        // activity is torn down.
        isActivityPausing.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        finish();
    }

    private void printDataReadyPerformanceLog() {
        LOG.printPerformanceLog(304, "LAUNCH_TIME", "LAUNCH", "DATA_READY");
    }

    /** Suspend background encoding */
    private void suspendBackgroundEncoding() {
        LOG.V("HTCCamera", "suspendBackgroundEncoding()");
        Intent intent = new Intent("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING");
        intent.putExtra("requested_from", "com.htc.camera");
        sendBroadcast(intent);
    }

    private void resumeBackgroundEncoding() {
        LOG.V("HTCCamera", "resumeBackgroundEncoding()");
        Intent intent = new Intent("com.htc.intent.action.RESUME_BACKGROUND_ENCODING");
        intent.putExtra("requested_from", "com.htc.camera");
        sendBroadcast(intent);
    }

    final void onUnhandledException(Throwable th) {
        // Monitoring stops for the thread that threw, so the monitor does not report it as blocked
        // afterwards.
        if (mThreadMonitor != null) {
            mThreadMonitor.stopMonitorCurrentThread();
        }
    }

    /**
     * This is true only in photo mode with a GIF scene active. Other modes never report GIF mode,
     * whatever the scene.
     */
    public boolean sinaCamera_IsGifMode() {
        if (cameraMode.getValue() == CameraMode.Photo) {
            EffectBase effect = currentScene.getValue();
            if (effect != null && (effect instanceof GifModeScene)) {
                return true;
            }
        }
        return false;
    }

    /** Show navigation bar. It stays visible while any handle returned here has not been
     * passed to hideNavigationBar().
     */
    public final Handle showNavigationBar() {
        threadAccessCheck();
        SessionHandle handle = new SessionHandle("ShowSystemBar");
        LOG.V("HTCCamera", "showSystemBar() - Create handle : ", handle);
        // The navigation bar stays visible while this list holds any handle. Each caller must
        // release its own handle through hideNavigationBar().
        mShowNavigationBarHandles.add(handle);
        updateNavigationBarState();
        // Pending messages of this type are dropped after an explicit show. Otherwise a queued
        // update could override the new state.
        HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_UPDATE_NAVIGATION_BAR);
        return handle;
    }

    /** Release a handle returned by showNavigationBar().
     * @param handle Handle
     */
    public final void hideNavigationBar(Handle handle) {
        threadAccessCheck();
        if (handle == null) {
            LOG.W("HTCCamera", "hideSystemBar() - Null handle");
        } else if (!mShowNavigationBarHandles.remove(handle)) {
            LOG.W("HTCCamera", "hideSystemBar() - Invalid handle");
        } else {
            LOG.V("HTCCamera", "hideSystemBar() - Handle : ", handle);
            updateNavigationBarState();
            HandlerUtils.removeMessage(mUIHandler, MainHandler.MSG_UPDATE_NAVIGATION_BAR);
        }
    }

    private void updateNavigationBarState() {
        boolean show;
        ScreenResolution screenResolution = ScreenResolution.CURRENT;
        // Devices without a navigation bar ignore the handle count entirely.
        if (!screenResolution.hasNavigationBar) {
            return;
        } else if (mRootLayout == null) {
            LOG.W("HTCCamera", "updateSystemBarState() - No capture UI, update system bar later");
        } else {
            // Any transient flag left from an earlier call is cleared first. This way the checks
            // below start from the normal flag set.
            if (checkNavigationBarTransientFlagValue()) {
                mResetForceHideNavigationRunnable.run();
            }
            show = mShowNavigationBarHandles.size() > 0;
            int systemUiVisibility = mRootLayout.getSystemUiVisibility();
            // Bit 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION. The visibility is rewritten only when
            // that bit disagrees with the wanted state: a set bit while the bar should show, or a
            // clear bit while it should hide. When both already agree, nothing is written.
            if (show == ((systemUiVisibility & 2) != 0)) {
                if (show) {
                    // -3 is ~2, so this clears only the hide-navigation bit and keeps every other
                    // system UI flag.
                    systemUiVisibility &= -3;
                    if (checkNavigationBarTransientFlagValue()) {
                        // The transient flag goes on the decor view and is cleared again by the
                        // posted runnable on a later loop pass. It is therefore present only
                        // briefly while the bar is being shown.
                        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | NAVIGATION_BAR_TRANSIENT.intValue());
                        getWindow().getDecorView().post(mResetForceHideNavigationRunnable);
                    }
                } else {
                    systemUiVisibility |= 2;
                }
                mRootLayout.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    private void updateNavigationBarStub(boolean skipIfThreeButtons) {
        int intBtnCount = 0;
        if (mNavigationBarStub != null) {
            if (ScreenResolution.CURRENT.hasNavigationBar) {
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    String navStr = android.provider.Settings.Global.getString(getContentResolver(), "navigation_items_order");
                    long costTime;
                    if (navStr != null) {
                        // Brackets are stripped and the string is split on whitespace to count
                        // buttons. For example, "[a b c d]" gives 4. A missing setting is treated
                        // as 3 buttons.
                        int btnCount = navStr.replaceAll("[\\[\\]]", "").split("[\\s]+").length;
                        if (0 > btnCount) {
                            intBtnCount = 0;
                        } else {
                            intBtnCount = btnCount;
                        }
                    } else {
                        intBtnCount = 3;
                    }
                    // Time is measured only for logging. The settings query can be slow, and this
                    // is called on the UI thread.
                    costTime = SystemClock.elapsedRealtime() - startTime;
                    if (costTime >= 30) {
                        LOG.W("HTCCamera", "updateNavigationBarStub() - Use " + costTime + " to query navigation bar button state");
                    }
                } catch (Throwable t) {
                    LOG.E("HTCCamera", "updateNavigationBarStub() - Fail to query navigation bar button state", t);
                    // On a query failure, the stub is left as it is rather than resized from an
                    // unknown count.
                    return;
                }
                // With skipIfThreeButtons, a 3-button layout leaves the stub untouched. Otherwise,
                // child 3 is hidden for exactly 3 buttons and shown for any other count.
                if (intBtnCount != 3 || !skipIfThreeButtons) {
                    if (mNavigationBarStub.getChildCount() >= 4) {
                        int childVisibility;
                        View thirdBtn = mNavigationBarStub.getChildAt(3);
                        if (intBtnCount == 3) {
                            childVisibility = 8;
                        } else {
                            childVisibility = 0;
                        }
                        // Heights are reset only when child 3's visibility actually changes, so
                        // repeated calls with the same count do no layout work.
                        if (thirdBtn.getVisibility() != childVisibility) {
                            // Button height dimension resource for three buttons or for other counts
                            int ss;
                            if (intBtnCount == 3) {
                                ss = 2131231270;
                            } else {
                                ss = 2131231271;
                            }
                            int height = getResources().getDimensionPixelSize(ss);
                            for (int i = mNavigationBarStub.getChildCount() - 1; i >= 0; i--) {
                                ViewUtil.setHeight(mNavigationBarStub.getChildAt(i), height);
                            }
                            thirdBtn.setVisibility(childVisibility);
                        }
                    }
                }
            }
        }
    }

    public final void hideStatusBar(Handle handle) {
        threadAccessCheck();
        if (handle == null) {
            LOG.W("HTCCamera", "hideStatusBar() - Null handle");
        } else if (!mShowStatusBarHandles.remove(handle)) {
            LOG.W("HTCCamera", "hideStatusBar() - Invalid handle");
        } else {
            LOG.V("HTCCamera", "hideStatusBar() - Handle : ", handle);
            updateStatusBarState();
        }
    }

    private void updateStatusBarState() {
        if (mRootLayout == null) {
            LOG.W("HTCCamera", "updateStatusBarState() - No capture UI, update status bar later");
        } else {
            boolean show = mShowStatusBarHandles.size() > 0;
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. The status bar is hidden unless
            // at least one show handle is held.
            if (show) {
                getWindow().clearFlags(1024);
            } else {
                getWindow().addFlags(1024);
            }
        }
    }

    /** Disable capture.
     * @param reason Name of the handle
     * @return Handle
     */
    public final Handle disableCapture(String reason) {
        threadAccessCheck();
        LOG.W("HTCCamera", "disableCapture() - Name : " + reason);
        SessionHandle handle = new SessionHandle(reason);
        mCaptureDisableHandles.add(handle);
        LOG.W("HTCCamera", "disableCapture() - Handle : " + handle + ", handle count : " + mCaptureDisableHandles.size());
        // This is set on every call, even when capture is already disabled. A running self-timer
        // is closed because capture may not proceed.
        isCaptureDisabled.setValue(mPropertyOwnerKey, Boolean.valueOf(true));
        if (isSelfTimerStarted.getValue().booleanValue()) {
            closeSelfTimer();
        }
        return handle;
    }

    /** Enable the capture.
     * @param handle Handle
     */
    public final void enableCapture(Handle handle) {
        threadAccessCheck();
        LOG.W("HTCCamera", "enableCapture() - Handle : " + handle);
        if (handle == null) {
            LOG.W("HTCCamera", "enableCapture() - Null handle");
        } else if (!mCaptureDisableHandles.remove(handle)) {
            LOG.W("HTCCamera", "enableCapture() - Invalid handle");
        } else {
            LOG.W("HTCCamera", "enableCapture() - Handle count : " + mCaptureDisableHandles.size());
            // Capture becomes enabled only when the last outstanding disable handle is released.
            // Unknown or repeated handles are rejected, so they cannot re-enable capture early.
            if (mCaptureDisableHandles.size() == 0) {
                isCaptureDisabled.setValue(mPropertyOwnerKey, Boolean.valueOf(false));
            }
        }
    }

    @Override
    public void finish() {
        LOG.W("HTCCamera", "finish()");
        super.finish();
    }

    /**
     * With mustNotify, listeners receive EVENT_SELF_FINISHING before finish() is called.
     */
    public final void finish(boolean mustNotify) {
        if (mustNotify) {
            raiseEvent(EVENT_SELF_FINISHING, EventArgs.EMPTY);
        }
        finish();
    }

    public final Handle getOnCreateProfTimer() {
        return mOnCreateProfTimer;
    }

    public final Handle getOnPreviewSurfaceCreatedProfTimer() {
        return mOnPreviewSurfaceCreatedProfTimer;
    }

    public final void cancelTakePictureProfTimer() {
        LOG.V("HTCCamera", "cancelTakepictureProfTimer");
        mTakePictureStartProfTimer = null;
    }

    public void broadcastVideoRecordingStateIntent(RecordingState state) {
        Intent intent = new Intent("com.htc.camera.intent.action.VIDEO_RECORDING_STATE_CHANGED");
        intent.putExtra("RecordingState", state.toString());
        sendBroadcast(intent);
    }

    public final Object getPreviewResourceLock() {
        // When no viewfinder exists, the activity itself serves as the lock, so callers always get
        // a non-null object.
        return mViewfinder != null ? mViewfinder.getPreviewResourceLock() : this;
    }

    public final boolean isPreviewResourceReady() {
        // Preview resources count as not ready while there is no viewfinder.
        if (mViewfinder != null) {
            return mViewfinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY).booleanValue();
        }
        return false;
    }

    @Override
    public <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        mBaseObjectProxy.addEventHandler(key, handler);
    }

    @Override
    public <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler) {
        mBaseObjectProxy.removeEventHandler(key, handler);
    }

    @Override
    public <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> listener) {
        mBaseObjectProxy.addPropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        // Settings come from the settings manager rather than the proxy. When no manager is set,
        // the key's default (null) is returned.
        if(key == PROPERTY_SETTINGS){
            TValue ret = key.defaultValue;
            if(mSettingsManager !=null)
                ret = (TValue)mSettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
            return ret;
        }
        return mBaseObjectProxy.getProperty(key);
    }

    @Override
    public <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> listener) {
        mBaseObjectProxy.removePropertyChangedCallback(key, listener);
    }

    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value) {
        // Changing the open policy after the camera thread started only logs a warning. The value
        // is still stored.
        if(key == PROPERTY_INITIAL_CAMERA_OPEN_POLICY && getProperty(PROPERTY_IS_CAMERA_THREAD_STARTED).booleanValue()){
            LOG.W("HTCCamera","Camera thread is already started.");
        }
        return mBaseObjectProxy.setProperty(key, value);
    }

    final <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value) {
        return mBaseObjectProxy.setReadOnlyProperty(key, value);
    }

    final <TEventArgs extends EventArgs> void raiseEvent(EventKey<TEventArgs> key, TEventArgs args) {
        mBaseObjectProxy.raiseEvent(key, args);
    }

    public final boolean isKeyguardDisableFeatures() {
        boolean isKeyguardDisableCamera = false;
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        if (mDevicePolicyManager != null) {
            int resultFlag = mDevicePolicyManager.getKeyguardDisabledFeatures(null);
            // Bit 2 is DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_SECURE_CAMERA. A null admin
            // queries the aggregate across all admins.
            isKeyguardDisableCamera = (resultFlag & 2) != 0;
            LOG.V("HTCCamera", "isKeyguardDisableFeatures() flag:", Integer.valueOf(resultFlag), "camera:", Boolean.valueOf(isKeyguardDisableCamera));
        } else {
            LOG.E("HTCCamera", "DevicePolicyManager is null");
        }
        return isKeyguardDisableCamera;
    }

    public final boolean isKeyguardLocked() {
        return ((KeyguardManager) getSystemService("keyguard")).isKeyguardLocked();
    }

    public final boolean isKeyguardSecure() {
        return ((KeyguardManager) getSystemService("keyguard")).isKeyguardSecure();
    }
	
	public static abstract class PermissionAction {
		protected String[] mLostPermissions;
		protected boolean mAsyncAction = false;
		protected HTCCamera mActivity;
		public boolean isMandatoryPermission() {
			return true;
		}
		protected abstract String[] checkPermissions();
		protected abstract boolean shouldShowRequestPermissionRationale(String[] lostPermissions);
		protected abstract void requestPermissionImp(String[] lostPermissions);
		public abstract void onPermissionGranted();
		public abstract void onPermissionDenied();
		public PermissionAction(HTCCamera activity) {
			mActivity = activity;
		}

		public final String[] requestPermission() {
			// permissions still being requested, or null when nothing is pending here
			String[] pendingPermissions = null;
			// Synchronous path: a null result from checkPermissions() means nothing is missing and
			// onPermissionGranted() runs at once. Otherwise pendingPermissions is returned
			// non-null only when a request was actually issued.
			if (!mAsyncAction) {
				mLostPermissions = checkPermissions();
				if (mLostPermissions != null) {
					if (shouldShowRequestPermissionRationale(mLostPermissions)) {
						requestPermissionImp(mLostPermissions);
						pendingPermissions = mLostPermissions;
					} else {
						onPermissionDenied();
					}
				} else {
					onPermissionGranted();
				}
			} else {
				// asynchronous actions report their result through the UI handler
				Thread permissionThread = new HTCCamera$PermissionAction$1(this);
				permissionThread.start();
				
			}
			
			return pendingPermissions;
		}
	}
	
	private final class BasicPermissionAction extends PermissionAction {
		
		private boolean mShouldShowRequestPermissionRationale = true;
		
		BasicPermissionAction(HTCCamera activity) {
			super(activity);
		}
		
		@Override
		protected String[] checkPermissions() {
            LOG.V("HTCCamera", "Request permissions : check basic permission");
			String[] lostPermissions = PermissionUtil.getLostPermissions(mActivity, PermissionUtil.BASIC_PERMISSIONS_LIST);
            LOG.V("HTCCamera", "Request permissions : check basic permission done");
			return lostPermissions;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			// Records the rationale state before the request is made, and onPermissionDenied()
			// compares it with the state afterwards. It always returns true, so missing basic
			// permissions are always requested and never denied outright at this step.
			mShouldShowRequestPermissionRationale = PermissionUtil.shouldShowRequestPermissionRationale(mActivity, lostPermissions);
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
            LOG.V("HTCCamera", "Request permissions : request basic permission");
			requestPermissions(lostPermissions, 1);
            LOG.V("HTCCamera", "Request permissions : request basic permission done");			
		}
		
		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : Basic permissions granted");			
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : Basic permissions denied");			
			// If the rationale state is true now, or was true before the request, the activity
			// finishes. Only when it was false both before and after does the dialog that sends
			// the user to app settings appear.
			if (PermissionUtil.shouldShowRequestPermissionRationale(mActivity, mLostPermissions)) {
				mActivity.finish();
			} else {
				if (mShouldShowRequestPermissionRationale) {
					mActivity.finish();
				} else {
					mActivity.buildPermissionDialog();
				}
			}
		}
	}
	
	private final class LocationPermissionAction extends PermissionAction {
		LocationPermissionAction(HTCCamera activity) {
			super(activity);
		}

		@Override
		public boolean isMandatoryPermission() {
			return false;
		}
		
		@Override
		protected String[] checkPermissions() {
			LOG.V("HTCCamera", "Request permissions : check location permission");
			String[] lostPermissions = PermissionUtil.getLostPermissions(mActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST);
            LOG.V("HTCCamera", "Request permissions : check location permission done");
			return lostPermissions;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
            LOG.V("HTCCamera", "Request permissions : request location permission");
			requestPermissions(lostPermissions, 2);
            LOG.V("HTCCamera", "Request permissions : request location permission done");			
		}

		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : Location permission granted");        
            mActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);          
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : Location permission denied");         
            mActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);            
		}
		
	}
	
	final class MediaProviderPermissionAction extends PermissionAction {
		
		MediaProviderPermissionAction(HTCCamera activity) {
			super(activity);
			// Marks this action asynchronous so requestPermission() runs the MediaManager check on
			// a worker thread.
			mAsyncAction = true;
		}

		@Override
		protected String[] checkPermissions() {
			// Returns null if the check throws, which requestPermission() treats as "nothing
			// missing", so it leads to the granted path.
			String[] ret = null;
			try {
	            LOG.V("HTCCamera", "Request permissions : check MediaProvider permission");
				ret = MediaManager.getLostPermissions(HTCCamera.this.getApplicationContext());
	            LOG.V("HTCCamera", "Request permissions : check MediaProvider permission done");
			} catch (Exception e) {
				LOG.E("HTCCamera", "checkMediaManagerPermission got Exception = " + e);
			}
			return ret;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
			try {
	            LOG.V("HTCCamera", "Request permissions : request MediaProvider permission");
				MediaManager.grantPermissions(HTCCamera.this.getApplicationContext(), lostPermissions, new HTCCamera$MediaProviderPermissionAction$1(this));
			} catch (Exception e) {
				LOG.E("HTCCamera", "checkMediaManagerPermission got Exception = " + e);
				// If the grant call fails, the flow reports the permission as granted so the
				// capture UI is unblocked instead of staying blocked.
				HandlerUtils.sendMessageObject(mActivity.mUIHandler, MainHandler.MSG_MEDIAMANAGER_HAVE_PERMISSION, 0, 0, null);
			}

            LOG.V("HTCCamera", "Request permissions : request MediaProvider permission done");			
		}

		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : MediaProvider permission granted");			
			// Takes the same lock as checkPermissions() and isMediaProviderPermisionGranted(), so
			// the checking flag, the UI block handle and the granted property change together.
			synchronized(mActivity.mMMPPermissionCheckLock) {
				mActivity.mCheckingMMPermission = false;
				// Remove keep out capture UI 
				if (null != mActivity.mPermissionBlockUIHandle) {
					mActivity.mCaptureUIBlockManager.unblockCaptureUI(mActivity.mPermissionBlockUIHandle);
					mActivity.mPermissionBlockUIHandle = null;
				}
				
				mActivity.MediaProviderPermisionGranted.setValue(mActivity.mPropertyOwnerKey, true);
			}
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : MediaProvider permission denied");
			mActivity.finish();
		}
		
	}

    private void buildPermissionDialog() {

        DialogInterface.OnClickListener positiveClickListener = new HTCCamera$49(this);

        DialogInterface.OnClickListener negativeClickListener = new HTCCamera$50(this);

        DialogInterface.OnCancelListener cancelListener = new HTCCamera$51(this);

        HtcAlertDialog.Builder alertDlg = new HtcAlertDialog.Builder(this);
        alertDlg.setTitle(R.string.Permission_dlg_app_title)
                .setMessage(R.string.Permission_dlg_app_message)
                .setPositiveButton(R.string.Permission_dlg_settings, positiveClickListener)
                .setNegativeButton(R.string.Permission_dlg_close, negativeClickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    private void checkPermissions() {
        LOG.V("HTCCamera", "checkPermissions");
        // Resets the media-provider state under the lock before any action runs; readers see "not
        // granted" until the asynchronous check reports back.
        synchronized(mMMPPermissionCheckLock) {
        	mCheckingMMPermission = true;
        	MediaProviderPermisionGranted.setValue(mPropertyOwnerKey, false);
        }
        
    	CameraSettings settings = getProperty(PROPERTY_SETTINGS);
    	boolean geoTagging = settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);

    	// add the permission actions that run before the media provider permission
    	mPermissionActionList.add(mBasicPermissionAction);    	
    	if(geoTagging) {
        	mPermissionActionList.add(mLocationPermissionAction);
    	}

    	boolean ret = excuteAllPermissionActions();
    	if(ret) {			
			// The media provider check is started whether or not the other actions finished.
			// Because it runs asynchronously, its result does not gate the onCreate_l() call
			// below.
			mMediaProviderPermissionAction.requestPermission();
    		
    		//trigger create stuff including onCreate_l
			if(!mHTCCameraHasAllPermission) {
				LOG.V("HTCCamera", "Launch: all permissions granted");
				mHTCCameraHasAllPermission = true;
		        onCreate_l();				
			} else {
				if (mCheckingPermission) {
					LOG.W("HTCCamera", "Resume: all permissions granted");
					mCheckingPermission = false;
		        	onNewIntent_l(mIntentBackup);
		        	mIntentBackup = null;     		
				}
			}
		} else {
			mMediaProviderPermissionAction.requestPermission();
		}
    }

    private boolean excuteAllPermissionActions() {
    	boolean ret = true;
    	int sz = mPermissionActionList.size();
    	// An empty list counts as all granted.
    	if(sz == 0)
    		return ret;
    	
    	for(int idx=0; idx<sz; idx++){
    		// Items are always taken from index 0 because each one that needs nothing further is
    		// removed; the first action still waiting on the user stays at the head of the list
    		// for the next pass.
    		PermissionAction pa = mPermissionActionList.get(0);
    		String[] permissions = pa.requestPermission();
    		// A non-null result means a permission request is pending, so later actions are held
    		// back until that request is answered; the method returns false in that case.
    		if(permissions != null){
    			ret = false;
    			break;
    		} else {
    			mPermissionActionList.remove(0);
    		}
    	}
    	
    	return ret;
    }

    /**
     * Queues the action but always runs the head of the list. If an earlier action is still
     * pending, the new one waits its turn.
     */
    public void triggerPermissionsCheck(PermissionAction pa) {
    	mPermissionActionList.add(pa);
    	pa = mPermissionActionList.get(0);
		pa.requestPermission();    	
    }

    public boolean isMediaProviderPermisionGranted() {
        synchronized(mMMPPermissionCheckLock) {
            return MediaProviderPermisionGranted.getValue();
        }
    }


    static class MainHandler extends Handler {

        // ========== Setup/Cleanup ==========
        private static final int MSG_CAMERA_THREAD_RUNNING = 10102;
        private static final int MSG_QUICK_LAUNCH_END = 10107;
        // ========== Capture ==========
        private static final int MSG_CAPTURE_DONE = 10106;
        // ========== AF ==========
        private static final int MSG_LOCK_2A = 10108;
        private static final int MSG_KILLED_OCCUPIED_AUDIO_PROCESS_RESOURCE = 10110;
        // ========== Touch ==========
        private static final int MSG_TOUCH_FOCUS = 10300;
        // ========== UI and orientation ==========
        private static final int MSG_UPDATE_WINDOW_FLAG = 10401;
        private static final int MSG_CLEAR_DISMISS_KEYGUARD_FLAG = 10402;
        private static final int MSG_UPDATE_NAVIGATION_BAR = 10500;
        private static final int MSG_RECREATE_ACTIVITY = 10600;
        // ========== General Message ==========
        private static final int MSG_ON_UI_THREAD = 10200;
        // ========== Media Manager Permission ===========
        private static final int MSG_MEDIAMANAGER_HAVE_PERMISSION = 10800;
        private static final int MSG_MEDIAMANAGER_NO_PERMISSION = 10801;

        // ========== Others ==========
        private static final int MSG_ENABLE_GARBAGE_COLLECTION = 56;
        private static final int MSG_SCREEN_SAVE = 36;
        private static final int MSG_ENABLE_SENSOR_FOCUS = 30;

        HTCCamera mCameraActivity;
        public MainHandler(HTCCamera activity) {
            mCameraActivity = activity;
        }
        public final void release() {
            mCameraActivity = null;
        }

        @Override
        public void handleMessage (Message msg) {
            // After release() the handler drops late messages instead of touching an activity that
            // has been torn down.
            if (mCameraActivity == null) {
                LOG.W("HTCCamera", "Main handler is released, drop message " + msg.what);
                return;
            }

            switch (msg.what) {
        	   // general message
        	case MSG_ON_UI_THREAD:
        		{
        			Runnable r = (Runnable) msg.obj;
        			r.run();
        		}
        		break;
        	// thread running
        	case MSG_CAMERA_THREAD_RUNNING:
              {
            	  mCameraActivity.onCameraThreadRunning();
    	          break;
              }
              // -------------- Orientation and UI -----------------
              case MSG_RECREATE_ACTIVITY:
              {
                LOG.V("HTCCamera", "MSG_RECREATE_ACTIVITY - recreate activity");
                // The restart is posted to the next animation frame instead of running inside
                // message handling.
                mCameraActivity.getWindow().getDecorView().postOnAnimation(new HTCCamera$MainHandler$1(this));
                break;
              }
              case MSG_UPDATE_NAVIGATION_BAR:
              {
                mCameraActivity.updateNavigationBarState();
                break;
              }
            case MSG_KILLED_OCCUPIED_AUDIO_PROCESS_RESOURCE: {
                LOG.V("HTCCamera", "MSG_KILLED_OCCUPIED_AUDIO_PROCESS - killed occupied audio proces");
                ToastComponent component = mCameraActivity.mComponentManager.getComponent(ToastComponent.class);
                if(component != null) {
                    component.showToast(R.string.kill_occupied_audio_resource_process);
                } else {
                    LOG.W("HTCCamera", "MSG_KILLED_OCCUPIED_AUDIO_PROCESS() - No IToastManager interface");
                }
                break;
            }
            case MSG_UPDATE_WINDOW_FLAG:
                mCameraActivity.updateWindowFlag();
                break;
            case MSG_CLEAR_DISMISS_KEYGUARD_FLAG: {
                mCameraActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                LOG.V("HTCCamera", "clear FLAG_DISMISS_KEYGUARD");
                break;
            }
              // ------------------ Initialization and CleanUp --------------------------
              case MSG_QUICK_LAUNCH_END: {
                  mCameraActivity.leaveQuickLaunchState();
                  break;
              }
              //---------------------Capture------------------------------
              case MSG_CAPTURE_DONE: {
                  Object[] objs = (Object[]) msg.obj;
                  mCameraActivity.completeCapture((CaptureHandle)objs[0], (long)objs[1]);
                  break;
              }
              // ---------------------3A---------------------
              case MSG_LOCK_2A: {
            	  mCameraActivity.lock2A();
                  break;
              }
              // ---------------------Touch--------------------
              case MSG_TOUCH_FOCUS: {
            	  LOG.V("HTCCamera", "MSG_TOUCH_FOCUS - trigger focus");
                  Object[] obj = (Object[]) msg.obj;

                  // Any positive disable counter suppresses touch focus. This path returns instead
                  // of breaking, which has the same effect because nothing follows the switch.
                  if (obj == null || mCameraActivity.mTouchFocusDisabledCounter > 0) {
                      LOG.W("HTCCamera","MSG_TOUCH_FOCUS - Will not take focus due to Touch Focus is disabled.");
                      return;
                  }
                  mCameraActivity.takeFocus((int)obj[0], (int)obj[1]);
                  break;
              }
              // -----------------other-----------------
              case MSG_ENABLE_SENSOR_FOCUS: {
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_SENSOR_FOCUS start");
                  mCameraActivity.mEnableSensorFocus = true;
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_SENSOR_FOCUS end");
                break;
              }
              case MSG_ENABLE_GARBAGE_COLLECTION: {
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_GARBAGE_COLLECTION start");
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_GARBAGE_COLLECTION end");
                break;
              }
              // -----------------Screen Save-----------------
              case MSG_SCREEN_SAVE: {
              	LOG.V("HTCCamera", "UIHandler Message - SCREEN_SAVE start");
                  mCameraActivity.deactivate();
              	LOG.V("HTCCamera", "UIHandler Message - SCREEN_SAVE end");
                break;
              }
              case MSG_MEDIAMANAGER_HAVE_PERMISSION: {
            	  mCameraActivity.mMediaProviderPermissionAction.onPermissionGranted();
            	  break;
              }
              case MSG_MEDIAMANAGER_NO_PERMISSION: {
            	  mCameraActivity.mMediaProviderPermissionAction.onPermissionDenied();
            	  break;
              }
            }
        }
              
    }


    // -----------------------Support - infrastructure -----------------------

    public void setNavBarAutoRotate(boolean bEnable, int iRotateDegree) {
        try {
            LOG.V("HTCCamera", "setNavBarAutoRotate: ", bEnable, "Rotation: ", iRotateDegree);
            // Once a reflective call has thrown, support is turned off and later calls return here
            // without trying again.
            if(!m_bSupportSetNavRotation) {
                LOG.V("HTCCamera", "setNavBarAutoRotate is not support");
                return;
            }
            Object obj = getSystemService("statusbar");
            if(obj == null) {
                LOG.V("HTCCamera", "setNavBarAutoRotate service is null");
                return;
            }

            // StatusBarManager and its nav-rotate methods are reached by reflection; any missing
            // class or method falls into the catch below.
            Class<?> mStatusBarManager = Class.forName("android.app.StatusBarManager");

            if(bEnable) {
                // The first enable call only switches rotation on. Later calls while it is enabled
                // pass the orientation.
                if(!m_bEnableNavBarRotate) {
                    LOG.V("HTCCamera", "setNavBarAutoRotate enable");
                    mStatusBarManager.getDeclaredMethod("setNavRotateEnabled", boolean.class)
                            .invoke(obj, true);
                } else {
                    LOG.V("HTCCamera", "setNavBarAutoRotate set orientation");
                    int iDegree = 0;
                    // Maps degrees to quarter-turn indices: 90 to 1, 180 to 2, 270 to 3. Any other
                    // value, 0 included, gives 0.
                    switch(iRotateDegree) {
                        case 90:
                            iDegree = 1;
                            break;
                        case 270:
                            iDegree = 3;
                            break;
                        case 180:
                            iDegree = 2;
                            break;
                    }
                    mStatusBarManager.getDeclaredMethod("setNavRotate", int.class).
                            invoke(obj, iDegree);
                }
            } else {
                LOG.V("HTCCamera", "setNavBarAutoRotate disable");
                mStatusBarManager.getDeclaredMethod( "setNavRotateEnabled", boolean.class )
                        .invoke(obj, false);
            }
            m_bEnableNavBarRotate = bEnable;
        } catch (Exception e) {
            m_bSupportSetNavRotation = false;
            LOG.V("HTCCamera", "setNavBarAutoRotate Exception: ", e);
        }
    }
}
