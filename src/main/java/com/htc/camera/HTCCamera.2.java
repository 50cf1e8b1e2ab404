package com.htc.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import com.htc.camera.actionscreen.ActionScreenCloseReason;
import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.debug.ThreadMonitor;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventMode;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyOwner;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.cc.util.HtcCommonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Base camera activity. It owns the shared camera state as properties keyed by mPropertyOwnerKey,
 * exposes the camera events, and gates startup on runtime permissions.
 */
public abstract class HTCCamera extends Activity implements IBaseObject, PropertyChangedListener, ComponentHost,
		CameraActivityHost, PropertyOwner {
	public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<>("CameraPreviewState",
			CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
	public static final PropertyKey<Integer> PROPERTY_CONFIGURATION_ORIENTATION = new PropertyKey<>("ConfigurationOrientation",
			Integer.class, HTCCamera.class, Integer.valueOf(0));
	public static final PropertyKey<InitialCameraOpenPolicy> PROPERTY_INITIAL_CAMERA_OPEN_POLICY = new PropertyKey<>("InitialCameraOpenPolicy",
			InitialCameraOpenPolicy.class, HTCCamera.class, 1, InitialCameraOpenPolicy.DIRECT);
	/**
	 * Every property below is created with this object as its owner key.
	 */
	final Object mPropertyOwnerKey = new Object();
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
	HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver;
	Dialog m_MultiuWindowAlertDialog;
	private final Runnable mInitializeCaptureUIRunnable;
	private final BroadcastReceiver mEAccessReceiver;
	private final BroadcastReceiver mDotMatrixReceiver;
	private final BroadcastReceiver mPartitonReceiver;
	private final BroadcastReceiver mControlIntentReceiver;
	final ArrayList<Handle> mShowNavigationBarHandles;
	private final ArrayList<Handle> mShowStatusBarHandles;
	private final ArrayList<Handle> mCaptureDisableHandles;
	private boolean m_bSupportSetNavRotation;
	private boolean m_bEnableNavBarRotate;
	private ThreadMonitor mThreadMonitor;
	final BaseObjectProxy mBaseObjectProxy;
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
	@Deprecated
	public final Property<Boolean> isCameraThreadRunning;
	public final Property<Boolean> isCaptureDisabled;
	public final Property<Boolean> isCaptureUIBlocked;
	public final Property<Boolean> isCaptureUIOpen;
	public final Property<Boolean> isCoverClosed;
	public final Property<Boolean> isLaunching;
	public final Property<Boolean> isPhotoCaptureButtonPressed;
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
	public final Property<Boolean> isZoomLocked;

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
		mGSensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
			@Override
			public void onThemeChange(int type) {
			}
		};
		m_MultiuWindowAlertDialog = null;
		mInitializeCaptureUIRunnable = new Runnable() {
			@Override
			public void run() {
			}
		};
		mEAccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		mDotMatrixReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		mPartitonReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		mControlIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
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
}
