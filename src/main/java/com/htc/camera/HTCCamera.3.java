package com.htc.camera;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import com.htc.camera.autotest.AutoTestISREntry;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventSource;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.component.UIComponentFactory;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.data.PropertySetter;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.lib3.windowapi.HtcWrapWindowManager;

public abstract class HTCCamera extends Activity implements IBaseObject, com.htc.camera.base.PropertyChangedListener,
		ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener
{	
	public static final PropertyKey<Boolean> PROPERTY_IS_CAPTURE_UI_LOADED = new PropertyKey<Boolean>("IsCaptureUILoaded", Boolean.class, HTCCamera.class, false);
    public static final PropertyKey<InitialCameraOpenPolicy> PROPERTY_INITIAL_CAMERA_OPEN_POLICY = new PropertyKey<InitialCameraOpenPolicy>("InitialCameraOpenPolicy", InitialCameraOpenPolicy.class, HTCCamera.class, 1, InitialCameraOpenPolicy.DIRECT);
	public static final PropertyKey<Boolean> PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED = new PropertyKey<Boolean>("IsNormalComponentsInitialized",
			Boolean.class, HTCCamera.class, false);
	public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_STARTED = new PropertyKey<Boolean>("IsCameraThreadStarted",
		Boolean.class, HTCCamera.class, false);
    public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<CameraSettings>("Settings", CameraSettings.class, HTCCamera.class, 2, null);
    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<CameraPreviewState>("CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    
	public static final PropertyKey<Integer> PROPERTY_CONFIGURATION_ORIENTATION = new PropertyKey<Integer>("ConfigurationOrientation", Integer.class, HTCCamera.class, Configuration.ORIENTATION_UNDEFINED);
    
    public static final PropertyKey<Boolean> PROPERTY_IS_REALTIME_COMPONENTS_CREATED = new PropertyKey<Boolean>("IsRealtimeComponentsCreated", Boolean.class, HTCCamera.class, false);

	public final Property<Boolean> isSuspendInSightSeeing;
	public final Property<UIState> effectPanelState;
	public final Property<UIState> actionScreenState;
	
	public final Property<Boolean> hasPopupBubble;
	
	public final Property<CameraMode> cameraMode;
	public final Property<CameraType> cameraType; // Main or front camera
	
	public final Property<TakingPictureState> takingPictureState; // Is taking picture
	public final Property<RecordingState> recordingState; // Recording state
	
	UIComponentManager mComponentManager;
	private ISettingsManager mSettingsManager;

	IAudioManager mAudioManager;
	SensorManager mSensorManager;

	private UIComponentFactory mComponentFactory;

	private IntentManager mIntentManager;

	CameraThread mCameraThread = null;

	private BasicPermissionAction mBasicPermissionAction;
	private LocationPermissionAction mLocationPermissionAction;
	private MediaProviderPermissionAction mMediaProviderPermissionAction;

	private ViewGroup mCaptureUiContainer;
	private ViewGroup mFullScreenCaptureUiContainer;
	private ViewGroup mNavigationBarStub;
	View mRootLayout;

	private boolean mHasAudioFocusForVideo;
	private boolean mIsCaptureUIInflated;
	private boolean mIsCaptureUiInitialized;
	private boolean mIsFirstInstance;
	private boolean mIsStorageSlotLocked;
	private Thread mMainThread;
	private volatile Handle mOnCreateProfTimer;
	private CameraStartMode mStartMode;
	private DynamicPropertyChangedListener<Duration> m_FrontSelfTimerIntervalListener;
	private DynamicPropertyChangedListener<Duration> m_MainSelfTimerIntervalListener;
	private boolean mHTCCameraHasAllPermission = false;
	private boolean mIsInitialCameraOpenEnabled = true;

	private final PropertySetter<?> mReadOnlyPropertySetter = new PropertySetter<Object>()
	{
		@Override
		public void setValue(Object propertyValue)
		{
			// No-op
		}
	};

	final Object mPropertyOwnerKey = new Object();

	private final EventHandler<ExceptionEventArgs> mUnhandledExceptionHandler = new EventHandler<ExceptionEventArgs>()
	{
		@Override
		public void onEventReceived(EventSource source, EventKey<ExceptionEventArgs> key, ExceptionEventArgs e)
		{
			LOG.E("HTCCamera", "Unhandled exception received");
		}
	};

	private final EventHandler<EventArgs> mUpdateThemeIDHandler = new EventHandler<EventArgs>()
	{
		@Override
		public void onEventReceived(EventSource source, EventKey<EventArgs> key, EventArgs e)
		{
			LOG.V("HTCCamera", "Theme ID updated");
		}
	};

	private boolean mIdle;
	MainHandler mUIHandler;
	private boolean mStart;
	private boolean mFocused;
	private boolean mResume;
	private boolean mForceHideKeyguard;
	private float mHtcFontscale;
	HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver;
	Dialog m_MultiuWindowAlertDialog;
	private final BroadcastReceiver mEAccessReceiver;
	private final BroadcastReceiver mDotMatrixReceiver;
	private ThreadMonitor mThreadMonitor;
    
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
	 * shows a dialog and returns; every way of closing that dialog flags the camera thread to
	 * finish and ends the activity, so none of the setup below runs.
	 */
	private void onCreate_l() {
	    if (isInMultiWindowMode()) {
	        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                if (mCameraThread != null)
	                    mCameraThread.setFinishFlag(true);
	                m_MultiuWindowAlertDialog = null;
	                finish();
	            }
	        };

	        DialogInterface.OnDismissListener dismissClickListener = new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss (final DialogInterface dialog) {
                    if (mCameraThread != null)
                        mCameraThread.setFinishFlag(true);
	                m_MultiuWindowAlertDialog = null;
	                finish();
	            }
	        };

	        DialogInterface.OnCancelListener cancelClickListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (final DialogInterface dialog) {
                        if (mCameraThread != null)
                            mCameraThread.setFinishFlag(true);
                        m_MultiuWindowAlertDialog = null;
                        finish();
                    }
                };
	        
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
		getWindow().setFlags(0x00000400, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				try
				{
					if (mUIHandler != null)
					{
						// Every layout change posts this message, so a menu action mode shown over
						// the preview is ended after rotation or resize.
						mUIHandler.sendEmptyMessage(MsgUtil.PREVIEW_MENU_ACTION_MODE_END);
					}

				}
				catch (Exception e)
				{
					LOG.E("HTCCamera", "mRootLayout", e);
				}

			}
		});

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
			mRootLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					LOG.V("HTCCamera", "onSystemUiVisibilityChange = ", visibility);
				}
			});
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
			public void onPropertyChanged(IBaseObject owner, PropertyKey<Duration> key, Duration oldValue, Duration newValue)
			{
				HTCCamera.this.updateSelfTimerInterval();
			}
		};
		m_FrontSelfTimerIntervalListener = new DynamicPropertyChangedListener<Duration>(mSettingsManager, ISettingsManager.PROPERTY_SETTINGS, CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL)
		{
			@Override
			public void onPropertyChanged(IBaseObject owner, PropertyKey<Duration> key, Duration oldValue, Duration newValue)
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
        HandlerUtils.sendMessageDelayed(mUIHandler, 56, 5000L);
		LOG.W("HTCCamera", "onCreate() - End");
	}

	/**
	 * Ignored until all permissions are granted. Message 10401 is removed before reposting, so
	 * rapid focus changes leave only one pending, one second after the latest change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if(mHTCCameraHasAllPermission)
		{
			mFocused = hasFocus;
			mUIHandler.removeMessages(10401);
			mUIHandler.sendEmptyMessageDelayed(10401, 1000);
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
	 * Adds FLAG_SHOW_WHEN_LOCKED at most once per forced request, then schedules message 10401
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

		mUIHandler.removeMessages(10401);
		mUIHandler.sendEmptyMessageDelayed(10401, 500);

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
				// After asking to dismiss the keyguard, message 10402 is posted for 300 ms later.
				mUIHandler.sendEmptyMessageDelayed(10402, 300);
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
	        mNavigationBarStub.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    LOG.V("HTCCamera", "mNavigationBarStub.onTouch(true)");
                    // Consumes every touch so taps on the bar area never reach the capture UI
                    // below.
                    return true;
                }
            });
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

}
