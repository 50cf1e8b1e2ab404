/*
 * Runs a camera capture mode that switches among several split capture types: split photo, split
 * video in two lengths, and dual-camera styles. The actual capture is handed to a controller
 * component that is looked up for each type. onEnter and onExit drive enterCaptureType and
 * exitCaptureType, and setCaptureType wraps a switch in a stopped, covered preview. The top and
 * bottom primary split ratios live in fields that are pushed into each controller on entry and
 * read back on exit, until onExit resets them to their defaults. Because components and UI may not
 * exist yet at entry, callbacks registered in initialize relink components and re-enter the
 * current type once the activity reports them ready. A lazily inflated expand menu holds a
 * sync/async switch button and a settings button, and it is kept in step with rotation, capture
 * state and menu visibility.
 */
package com.htc.camera.splitcapture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.htc.camera.CameraPreferenceActivity;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DefaultVideoResolutionProvider;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.InitialCameraOpenPolicy;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.Settings;
import com.htc.camera.SupportState;
import com.htc.camera.UIState;
import com.htc.camera.Util;
import com.htc.camera.ViewAnimations;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.BindingMode;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.property.PropertyBindingMode;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IVideoRecordingButton;
import com.htc.camera.ui.IViewfinder;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Extends the base capture mode. The inherited properties splitCaptureType, isPhotoModeSupported,
 * isVideoModeSupported, isDualCameraMode and use3DPreviewRendering are written only with
 * propertyOwnerKey. Each instance, including clones, keeps its own custom settings under its own
 * key.
 */
public final class SplitCaptureMode extends CaptureMode
{
	//============================================================================================
	// CONSTANTS
	//============================================================================================
	// Properties
	public static final PropertyKey<SplitCaptureType> PROPERTY_DEFAULT_CAPTURE_TYPE = new PropertyKey<SplitCaptureType>("DefaultCaptureType", SplitCaptureType.class, SplitCaptureMode.class, 1, SplitCaptureType.SplitDualCamera);
	/**
	 * The default ratio keys hold the values that onExit copies back into the working ratios. Both
	 * start at 0.5, which splits the frame evenly between top and bottom.
	 */
	public static final PropertyKey<Float> PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM = new PropertyKey<Float>("DefaultSplitPrimaryRatioBottom", Float.class, SplitCaptureMode.class, 1, 0.5f);
	public static final PropertyKey<Float> PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP = new PropertyKey<Float>("DefaultSplitPrimaryRatioTop", Float.class, SplitCaptureMode.class, 1, 0.5f);
	/**
	 * The working ratio keys are answered by getProperty. For split photo and split dual camera,
	 * getProperty first refreshes the value from the live controller, so a read reflects a split
	 * the user moved while that controller ran.
	 */
	public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM = new PropertyKey<Float>("SplitPrimaryRatioBottom", Float.class, SplitCaptureMode.class, 0.5f);
	public static final PropertyKey<Float> PROPERTY_SPLIT_PRIMARY_RATIO_TOP = new PropertyKey<Float>("SplitPrimaryRatioTop", Float.class, SplitCaptureMode.class, 0.5f);
	// Custom settings keys
	private static final String KEY_SPLIT_CAPTURE_TYPE = "split-capture-type";
	// Others
	private static final int SYNC_ASYNC_BUTTON_ROTATION_ANIMATION_DURATION = 400;
	/**
	 * Milliseconds for the switch-button cross-fade in onUIRotationChanged. The 400 above is the
	 * rotation animation time used by the two-argument rotateView.
	 */
	private static final int SYNC_ASYNC_BUTTON_CROSSFADE_DURATION = 100;

	/**
	 * Registers the capture-type key as a private settings key when the class loads, before any
	 * instance reads it in initialize or writes it in setCaptureType.
	 */
	static
	{
		Settings.addPrivateKey(KEY_SPLIT_CAPTURE_TYPE);
	}

	//============================================================================================
	// FIELDS
	//============================================================================================
	// Default-configurations
	SplitCaptureType m_DefaultCaptureType = SplitCaptureType.SplitDualCamera;
	/**
	 * Defaults copied into the working ratios by onExit. The copy constructor seeds them from the
	 * source mode's current working ratios, not from the source's defaults.
	 */
	float m_DefaultSplitPrimaryRatioBottom = 0.5f;
	float m_DefaultSplitPrimaryRatioTop = 0.5f;
	// Configurations / UI components
	private ICaptureResolutionManager m_CaptureResolutionManager;
	/**
	 * Cover shown over the viewfinder while setCaptureType switches types. It stays open until the
	 * first preview frame arrives or a failed switch closes it. INVALID means no cover is open,
	 * which lets setCaptureType avoid opening a second one.
	 */
	CloseableHandle m_PreviewCoverHandle = CloseableHandle.INVALID;
	/**
	 * Working ratios pushed into the controller of each entered type and read back when the photo
	 * or dual controller exits. getProperty also refreshes them from the live controller.
	 */
	private float m_SplitPrimaryRatioBottom = 0.5f;
	private float m_SplitPrimaryRatioTop = 0.5f;
	/**
	 * Expand-menu views, null until initializeUI inflates the menu. The click listeners are
	 * attached in initializeUI and onEnter and detached in onExit.
	 */
	private LinearLayout m_ExpandMenu;
	private HtcIconButton m_SettingsMenuButton;
	private HtcIconButton m_SyncAsyncSwitchButton;
	/**
	 * Two-layer drawable rebuilt by updateSyncAsyncButtonIcon. onUIRotationChanged starts or
	 * reverses its transition when the rotation crosses between portrait and landscape.
	 */
	private TransitionDrawable m_SyncAsyncSwitchDrawable;
	private IViewfinder m_Viewfinder;
	private IVideoRecordingButton m_VideoRecordingButton;
	private IVoiceHfmClient m_VoiceCommandClient;
	/**
	 * Found in linkToCompoents, which also registers both rotation callbacks. onExit removes those
	 * callbacks and clears this field, so the next link registers them again instead of twice.
	 */
	IUIRotationManager m_RotationManager;
	/**
	 * Provider installed in the capture resolution manager while split photo is active. The handle
	 * the manager returns is kept so exitCaptureType can restore the previous provider; null means
	 * nothing is installed.
	 */
	private SplitVideoMainResolutionProvider m_SplitVideoResolutionProvider;
	private Handle m_SplitVideoResolutionProviderHandle;
	private IBubbleToastManager m_BubbleToastManager;
	// Status
	private boolean m_IsStartingVideoRecording;
	/**
	 * True once the split-photo instruction bubble has been shown. It is reset on exit, on a new
	 * intent, and when leaving split photo for a type other than split video.
	 */
	boolean m_ShownSplitCaptureInstruction;
	/**
	 * True when the switch drawable's layers were stored in reverse order.
	 * updateSyncAsyncButtonIcon sets it for portrait rotations only while a rotation manager is
	 * known.
	 */
	private boolean m_IsRevertingTransitionDrawable;
	// Real-time components
	IDualCameraController m_DualCameraController;
	ISplitPhotoController m_SplitPhotoController;
	private ISplitVideoController m_SplitVideoController;
	/**
	 * Handle of the instruction bubble. It is closed before a new bubble is shown and when the
	 * activity pauses.
	 */
	CloseableHandle m_BubbleToastHandle;
    // Assign value by feature flag.
    private boolean m_removeSplitVideoMode = FeatureTable.current().getBoolean(FeatureTable.DISABLE_SPLITVIDEO_IN_SPLITCAPTUREMODE, false);

	/**
	 * Last known dual-capture support. It is read from settings at initialize and updated by the
	 * dual controller's callback. initializeUI waits while it is UNKNOWN or NOT_READY, and only
	 * SUPPORT enables the switch button.
	 */
	private SupportState m_DualCaptureSupportState;

	//============================================================================================
	// CONSTRUCTORS
	//============================================================================================
	public SplitCaptureMode(HTCCamera cameraActivity)
	{
		// Delegates with a null settings key, so onCreateCustomSettings falls back to the shared
		// split-capture key.
		this(cameraActivity, null);
	}

	/**
	 * Copy constructor used by clone. It reads the source's working ratios through getProperty,
	 * which may first refresh them from the source's active controller. It uses those ratios both
	 * as this copy's defaults and as its current ratios.
	 */
	public SplitCaptureMode(SplitCaptureMode sourceMode, String settingsKey)
	{
		super(sourceMode, settingsKey);
		// Copy from source mode.
		this.m_DefaultSplitPrimaryRatioBottom = sourceMode.getProperty(PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
		this.m_DefaultSplitPrimaryRatioTop = sourceMode.getProperty(PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
		this.m_SplitPrimaryRatioBottom = sourceMode.getProperty(PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
		this.m_SplitPrimaryRatioTop = sourceMode.getProperty(PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
		LOG.V(this.TAG, "Default primary ratio (top, bottom): (", this.m_DefaultSplitPrimaryRatioTop, ", ", this.m_DefaultSplitPrimaryRatioBottom
				, "), split primary ratio (top,bottom): (", this.m_SplitPrimaryRatioTop, ", ", this.m_DefaultSplitPrimaryRatioBottom, ")");
		// initialize runs after the ratios are copied. It also restores the capture type stored
		// under this copy's own settings key, not the source's current type.
		this.initialize(this.getCameraActivity());
	}

	public SplitCaptureMode(HTCCamera cameraActivity, String settingsKey)
	{
		// The base class receives the mode name and settings key before initialize reads
		// dual-capture support and the stored capture type.
		super("Split-Capture Mode", cameraActivity, settingsKey);
		this.initialize(cameraActivity);
	}

	//============================================================================================
	// INHERITED METHODS
	//============================================================================================
	@Override
	protected CameraSettings onCreateCustomSettings(String settingsKey)
	{
		// Create custom settings.
		CameraSettings settings = new CameraSettings(this.getCameraActivity(), (settingsKey == null ? "split-capture" : settingsKey));
		// Bind review duration of front-camera to main-camera.
		settings.frontReviewDuration.bind(settings.mainReviewDuration, null, null, PropertyBindingMode.TwoWay);

		// Bind self-timer interval of front-camera to main-camera.
		BindingManager.addBinding(
				new PropertyBinding<Duration>(
						settings, CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL,
						settings, CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL,
						BindingMode.TWO_WAY));
		// Bind Tap-to-capture setting of front-camera to main-camera.
		BindingManager.addBinding(
				new PropertyBinding<Boolean>(
						settings, CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED,
						settings, CameraSettings.PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED,
						BindingMode.TWO_WAY));

		// Set default settings.
		settings.setDefaultValue("pref_camera_review_duration_front", Duration.INFINITE);
		// Each front/main pair gets matching defaults, so the two-way-bound values start equal:
		// infinite review duration, zero self-timer and tap-to-capture off.
		settings.setDefaultValue("pref_camera_review_duration_main", Duration.INFINITE);
		settings.setDefaultValue("pref_camera_self_timer_main", Duration.ZERO);
		settings.setDefaultValue("pref_camera_self_timer_front", Duration.ZERO);
		settings.setDefaultValue("pref_camera_tap_capture", false);
		settings.setDefaultValue("pref_camera_tap_capture_front", false);
		return settings;
	}

	@Override
	public int getImageResourceId(ImageUsage imageUsage)
	{
		// Both menu usages share one icon. Any usage not listed falls out of the switch and
		// returns 0.
		switch (imageUsage)
		{
			case BANNER_ICON:
				return R.drawable.ts_banner_dual_normal;
			case BANNER_BACKGROUND:
				return R.drawable.ts_banner_dual_bg;
			case CAMERA_MENU:
			case CAROUSEL_MENU:
				return R.drawable.default_capture_mode_split_capture;
			default:
				break;
		}
		return 0;
	}

	@Override
	public String getDescription()
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_split_capture_description);
	}

	@Override
	public String getDisplayName()
	{
		return this.getCameraActivity().getString(R.string.default_capture_mode_split_capture);
	}

	/**
	 * The clone gets its own settings key, so its stored capture type and camera settings are kept
	 * apart from this instance's.
	 */
	@Override
	public SplitCaptureMode clone(String newSettingsKey)
	{
		return new SplitCaptureMode(this, newSettingsKey);
	}

	/**
	 * Answers this mode's five keys by identity comparison and passes any other key to the base
	 * class. For a working ratio it first pulls the live value from the current type's controller
	 * and caches it in the field, then returns the field. A missing controller or a type that is
	 * not read returns the last cached value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TValue> TValue getProperty(PropertyKey<TValue> key)
	{
		if (key == PROPERTY_DEFAULT_CAPTURE_TYPE)
			return (TValue)this.m_DefaultCaptureType;
		if (key == PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM)
			return (TValue)Float.valueOf(this.m_DefaultSplitPrimaryRatioBottom);
		if (key == PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP)
			return (TValue)Float.valueOf(this.m_DefaultSplitPrimaryRatioTop);
		if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM)
		{
			// Only SplitPhoto and SplitDualCamera read a live value. Plain dual camera, human
			// joint and both split video types return the cached field even though their
			// controllers also receive the ratios.
			switch (this.splitCaptureType.getValue())
			{
				case SplitPhoto:
					if (this.m_SplitPhotoController != null)
						this.m_SplitPrimaryRatioBottom = this.m_SplitPhotoController.getProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
					break;
				case SplitDualCamera:
					if (this.m_DualCameraController != null)
						this.m_SplitPrimaryRatioBottom = this.m_DualCameraController.getProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
					break;
				case HumanJointCapture:
				case DualCamera:
				case SplitVideo_6_Seconds:
				case SplitVideo_15_Seconds:
					break;
			}
			return (TValue)(Float)this.m_SplitPrimaryRatioBottom;
		}
		if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP)
		{
			switch (this.splitCaptureType.getValue())
			{
				case SplitPhoto:
					if (this.m_SplitPhotoController != null)
						this.m_SplitPrimaryRatioTop = this.m_SplitPhotoController.getProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
					break;
				case SplitDualCamera:
					if (this.m_DualCameraController != null)
						this.m_SplitPrimaryRatioTop = this.m_DualCameraController.getProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
					break;
				case HumanJointCapture:
				case DualCamera:
				case SplitVideo_6_Seconds:
				case SplitVideo_15_Seconds:
					break;
			}
			return (TValue)(Float)this.m_SplitPrimaryRatioTop;
		}
		return super.getProperty(key);
	}

	/**
	 * Writes only the fields, so a new working ratio reaches a controller only the next time
	 * enterCaptureType configures it. Returns true for this mode's keys and defers other keys to
	 * the base class. A null value for a ratio key fails when the Float is unboxed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value)
	{
		if (key == PROPERTY_DEFAULT_CAPTURE_TYPE)
			this.m_DefaultCaptureType = (SplitCaptureType)value;
		else if (key == PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_BOTTOM)
			this.m_DefaultSplitPrimaryRatioBottom = (Float)value;
		else if (key == PROPERTY_DEFAULT_SPLIT_PRIMARY_RATIO_TOP)
			this.m_DefaultSplitPrimaryRatioTop = (Float)value;
		else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM)
			this.m_SplitPrimaryRatioBottom = (Float)value;
		else if (key == PROPERTY_SPLIT_PRIMARY_RATIO_TOP)
			this.m_SplitPrimaryRatioTop = (Float)value;
		else
			return super.setProperty(key, value);
		return true;
	}

	/**
	 * Switches the active split type. Calls made while releasing or released, with null, or with
	 * the current type are logged and ignored. When entered, the controllers are exchanged under a
	 * stopped, covered preview. When not entered, only the stored type, settings and UI are
	 * updated, and onEnter or the component callbacks do the actual entry later.
	 */
	public void setCaptureType(SplitCaptureType newType)
	{
		this.threadAccessCheck();

		// Check state.
		if (this.state.equals(State.Releasing) || this.state.equals(State.Released))
		{
			LOG.E(this.TAG, "setCaptureType() - Capture mode is released");
			return;
		}

		// Check parameter.
		if (newType == null)
		{
			LOG.E(this.TAG, "setCaptureType() - No capture type");
			return;
		}
		// The equality check means a repeated request, such as a second record-button release
		// while already in split video, changes nothing and does not restart the controller.
		if (this.splitCaptureType.equals(newType))
		{
			LOG.V(this.TAG, "setCaptureType() - Change to same type");
			return;
		}

		// Switch.
		LOG.V(this.TAG, "setCaptureType(", newType, ")");
		// Only an entered mode touches controllers and preview. In any other state, control skips
		// straight to recording the type.
		if (this.state.equals(State.Entered))
		{
			HTCCamera cameraActivity = this.getCameraActivity();
			// Both starting and started count as running, so a preview that is still starting is
			// also stopped, and it is restarted in the finally block.
			boolean isPreviewRunning = (cameraActivity.isPreviewStarting.getValue() || cameraActivity.isPreviewStarted.getValue());
			if (isPreviewRunning)
				cameraActivity.stopPreview();
			// Show preview cover if possible.
			if (!CloseableHandle.isValid(this.m_PreviewCoverHandle) && this.m_Viewfinder != null)
				this.m_PreviewCoverHandle = this.m_Viewfinder.showPreviewCover(0);
			try
			{
				// Exit current type.
				this.exitCaptureType(
						newType,
						false, 
						2);
				// Enter new type.
				if (!this.enterCaptureType(this.splitCaptureType.getValue(), newType, false, 0))
				{
					LOG.E(this.TAG, "setCaptureType() - Fail to enter capture type, enter previous capture type");
					// Enter previous type.
					if (!this.enterCaptureType(null, this.splitCaptureType.getValue(), false, 0))
					{
						LOG.E(this.TAG, "setCaptureType() - Fail to enter previous capture type");
					}
					// Close preview cover.
					CloseableHandle.close(this.m_PreviewCoverHandle);
					return;
				}
			}
			finally
			{
				// Start preview.
				if (isPreviewRunning)
					cameraActivity.startPreview(false);
			}
		}
		// Update
		this.splitCaptureType.setValue(this.propertyOwnerKey, newType);
		// Update custom settings.
		this.getCustomSettings().set(KEY_SPLIT_CAPTURE_TYPE, newType);
		// Update state
		this.updateSupportStates();
		// Update UI
		this.updateSyncAsyncButtonEnabled();
		this.updateSyncAsyncButtonIcon();
	}

	@Override
	protected void prepareEffectContext(EffectContext newEffect)
	{
		newEffect.setFlags(10);
	}

	/**
	 * Resets to the default type first, which replaces a type restored from settings or left from
	 * the previous session. isForcing is true, so the type is entered even when the previous mode
	 * used the same type. Support flags and the switch button are refreshed whatever the result.
	 */
	@Override
	protected boolean onEnter(CaptureMode fromMode, int flags)
	{
		HTCCamera cameraActivity = this.getCameraActivity();
		// Reset capture type.
		this.setCaptureType(this.m_DefaultCaptureType);
		// Enter
		SplitCaptureType sourceCaptureType = (fromMode != null ? fromMode.splitCaptureType.getValue() : null);
		boolean entered = this.enterCaptureType(sourceCaptureType, this.splitCaptureType.getValue(), true, flags);
		// Update UI
		this.updateSupportStates();
		this.updateSyncAsyncButtonEnabled();
		this.updateSyncAsyncButtonIcon();
		// Listen to properties.
		if (entered)
		{
			// Listeners are added only after a successful entry. onExit removes them whether or
			// not entry succeeded.
			cameraActivity.settingsMenuState.addChangedCallback(this.m_SettingsMenuStateChangedCallback);
			cameraActivity.isCaptureUIOpen.addChangedCallback(this.m_IsCaptureUIOpenChangedCallback);
			if (m_SyncAsyncSwitchButton != null)
				this.m_SyncAsyncSwitchButton.setOnClickListener(this.m_SyncAsyncButtonClickListener);
			if (m_SettingsMenuButton != null)
				this.m_SettingsMenuButton.setOnClickListener(this.m_SettingsButtonClickListener);
		}
		return entered;
	}

	@Override
	protected void onExit(CaptureMode targetMode, int flags)
	{
		// Exit.
		SplitCaptureType nextCaptureType = (targetMode != null ? targetMode.splitCaptureType.getValue() : null);
		// Passes the target mode's type so a controller shared with that type keeps running. A
		// null target exits the current controller.
		this.exitCaptureType(nextCaptureType, true, flags);
		// Reset capture type.
		if (targetMode != null)
		{
			// Leaving for another mode from either split video type records split photo, so the
			// next entry does not start in video.
			switch (this.splitCaptureType.getValue())
			{
				case SplitVideo_6_Seconds:
				case SplitVideo_15_Seconds:
					this.setCaptureType(SplitCaptureType.SplitPhoto);
					break;
				default:
					break;
			}
		}
		// Reset status
		this.m_ShownSplitCaptureInstruction = false;
		// Update UI.
		this.updateExpandMenuVisibility();
		// Unlisten to camera properties.
		if (this.m_RotationManager != null)
		{
			// Removing the callbacks and clearing the manager makes linkToCompoents look it up and
			// register them afresh on the next entry.
			this.m_RotationManager.fakeRotation.removeChangedCallback(this.m_FakeRotationChangedCallback);
			this.m_RotationManager.rotation.removeChangedCallback(this.m_RotationChangedCallback);
			this.m_RotationManager = null;
		}
		// Reset configurations.
		this.m_SplitPrimaryRatioBottom = this.m_DefaultSplitPrimaryRatioBottom;
		// Ratios read back in exitCaptureType only matter for switches within the mode. Leaving
		// the mode overwrites them with the defaults here.
		this.m_SplitPrimaryRatioTop = this.m_DefaultSplitPrimaryRatioTop;
		HTCCamera cameraActivity = this.getCameraActivity();
		// Unlisten to properties.
		cameraActivity.settingsMenuState.removeChangedCallback(this.m_SettingsMenuStateChangedCallback);
		cameraActivity.isCaptureUIOpen.removeChangedCallback(this.m_IsCaptureUIOpenChangedCallback);
		if (this.m_SyncAsyncSwitchButton != null)
			this.m_SyncAsyncSwitchButton.setOnClickListener(null);
		if (this.m_SettingsMenuButton != null)
			this.m_SettingsMenuButton.setOnClickListener(null);
	}

	//============================================================================================
	// PRIVATE METHODS
	//============================================================================================
	final boolean enterCaptureType(SplitCaptureType previousCaptureType, SplitCaptureType nextCaptureType, boolean isForcing, int flags)
	{
		LOG.V(this.TAG, "enterCaptureType(", nextCaptureType, ", ", isForcing, ")");
		boolean succeeded = true;
		HTCCamera cameraActivity = this.getCameraActivity();
		// Link to components.
		if(! cameraActivity.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED))
		{
			// Each call made before the UI is loaded adds another listener, and the listener does
			// not check the new value. linkToCompoents and initializeUI skip the parts they have
			// already done on repeat calls.
			cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
				{
					linkToCompoents();
					initializeUI();
				}
			});
		}
		else
		{
			this.linkToCompoents();
			this.initializeUI();
		}
		// Check capture type.
		if (isForcing || previousCaptureType != nextCaptureType)
		{
			// Enter next type.
			switch (nextCaptureType)
			{
				case SplitPhoto:
				{
					// Check real-time components.
					if (!cameraActivity.getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED))
					{
						LOG.V(this.TAG, "enterCaptureType() - Real-time components are not created yet, enter later");
						return true;
					}
					// Get interface.
					if (this.m_SplitPhotoController == null)
					{
						this.m_SplitPhotoController = this.getCameraActivity().getComponentManager().getComponent(ISplitPhotoController.class);
						if (this.m_SplitPhotoController == null)
						{
							LOG.E(this.TAG, "enterCaptureType() - No ISplitPhotoController interface");
							succeeded = false;
							break;
						}
						// Listen to properties.
						this.m_SplitPhotoController.addPropertyChangedCallback(ISplitPhotoController.PROPERTY_CAPTURE_STATE, new PropertyChangedListener<ISplitPhotoController.SplitPhotoState>()
						{
							@Override
							public void onPropertyChanged(Object sender, PropertyKey<ISplitPhotoController.SplitPhotoState> key, PropertyChangeEventArgs<ISplitPhotoController.SplitPhotoState> e)
							{
								onSplitPhotoStateChanged(e);
							}
						});
					}
					// Set configurations.
					this.m_SplitPhotoController.setProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM, this.m_SplitPrimaryRatioBottom);
					this.m_SplitPhotoController.setProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP, this.m_SplitPrimaryRatioTop);
					this.m_SplitPhotoController.addPropertyChangedCallback(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO, this.m_PrimaryRatioChangedCallback);
					// The resolution provider is installed only when the camera-thread resolution
					// manager is already known. Otherwise no handle is kept and exitCaptureType
					// restores nothing.
					if (this.m_CaptureResolutionManager != null)
						this.m_SplitVideoResolutionProviderHandle = this.m_CaptureResolutionManager.setVideoResolutionProvider(this.m_SplitVideoResolutionProvider, 2);
					// Enter.
					succeeded = this.m_SplitPhotoController.enter(((flags & 1) != 0 ? 1 : 0));
					// The instruction bubble is offered only after a successful enter.
					// showAsyncSplitCaptureInstruction limits it to once until its flag is reset.
					if (succeeded)
						this.showAsyncSplitCaptureInstruction();
					break;
				}
				case SplitVideo_6_Seconds:
				case SplitVideo_15_Seconds:
				{
					// Check real-time components.
					if (!cameraActivity.getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED))
					{
						LOG.V(this.TAG, "enterCaptureType() - Real-time components are not created yet, enter later");
						return true;
					}
					// Get interface.
					if (this.m_SplitVideoController == null)
					{
						this.m_SplitVideoController = this.getCameraActivity().getComponentManager().getComponent(ISplitVideoController.class);
						if (this.m_SplitVideoController == null)
						{
							LOG.E(this.TAG, "enterCaptureType() - No ISplitVideoController interface");
							succeeded = false;
							break;
						}
					}
					// Set configurations.
					this.m_SplitVideoController.setProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP, this.m_SplitPrimaryRatioTop);
					this.m_SplitVideoController.setProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM, this.m_SplitPrimaryRatioBottom);
					// Enter.
					if (!this.m_SplitVideoController.enter(((flags & 1) != 0 ? 1 : 0)))
					{
						succeeded = false;
						break;
					}
					// The duration comes from the feature table, falling back to the table's
					// default. It is applied after a successful enter for both split video
					// lengths, so the 6 and 15 second types receive the same value.
					this.m_SplitVideoController.setDuration(FeatureTable.current().getObj(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.class, FeatureTable.DefaultValues.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE));
					break;
				}
				case HumanJointCapture:
				{
					LOG.W(this.TAG, "enterCaptureType() - Entering human-joint mode is not supported");
					// Human-joint entry is not handled here. The method retries with the default
					// type and the same previous type and flags, and that retry's result becomes
					// the result.
					succeeded = enterCaptureType(previousCaptureType, m_DefaultCaptureType, isForcing, flags);
					break;
				}
				case DualCamera:
				case SplitDualCamera:
				{
					// Check camera thread.
					if (!cameraActivity.getProperty(HTCCamera.PROPERTY_IS_CAMERA_THREAD_STARTED))
						cameraActivity.setProperty(HTCCamera.PROPERTY_INITIAL_CAMERA_OPEN_POLICY, InitialCameraOpenPolicy.AFTER_CREATING_REALTIME_COMPONENTS);
					// Check real-time components.
					if (!cameraActivity.getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED))
					{
						LOG.V(this.TAG, "enterCaptureType() - Real-time components are not created yet, enter later");
						return true;
					}
					// Check controller.
					if (this.m_DualCameraController == null)
					{
						LOG.E(this.TAG, "enterCaptureType() - No Dual camera controller");
						return false;
					}
					// Check capture style.
					if (!this.m_DualCameraController.setCaptureStyle(this.getDualCaptureStyle(nextCaptureType)))
					{
						LOG.E(this.TAG, "enterCaptureType() - Fail to set dual-capture style");
						succeeded = false;
						break;
					}
					// Set configurations.
					this.m_DualCameraController.setProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM, this.m_SplitPrimaryRatioBottom);
					this.m_DualCameraController.setProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP, this.m_SplitPrimaryRatioTop);
					// Enter.
					this.m_DualCameraController.enter(((flags & 1) != 0 ? 1 : 0));
					break;
				}
				default:
				{
					LOG.E(this.TAG, "enterCaptureType() - Unknown capture type : " + nextCaptureType);
					succeeded = false;
					break;
				}
			}
		}
		else
			LOG.V(this.TAG, "enterCaptureType() - Same as previous capture type");
		return succeeded;
	}

	/**
	 * Exits the controller of the current type. With isForcing false, a target equal to the
	 * current type does nothing. Split video and dual types also return early when the target is
	 * in the same family, leaving that controller running. Controllers not yet cached are looked
	 * up before exit. The photo and dual controllers' ratios are read back into the fields before
	 * they exit.
	 */
	private void exitCaptureType(SplitCaptureType nextCaptureType, boolean isForcing, int flags)
	{
		LOG.V(this.TAG, "exitCaptureType(", this.splitCaptureType, ", next=", nextCaptureType, ", ", isForcing, ")");
		// Check capture type.
		if (!isForcing && this.splitCaptureType.equals(nextCaptureType))
		{
			LOG.V(this.TAG, "exitCaptureType() - Same as next capture type");
			return;
		}
		// Exit current type.
		switch (this.splitCaptureType.getValue())
		{
			case SplitPhoto:
			{
				// Get controller.
				if (this.m_SplitPhotoController == null)
					this.m_SplitPhotoController = this.getCameraActivity().getComponentManager().getComponent(ISplitPhotoController.class);
				// The handle is non-null only when the resolution manager existed at entry, and
				// that field is never cleared, so the manager is present here. Clearing the handle
				// makes a second exit skip the restore.
				if (this.m_SplitVideoResolutionProviderHandle != null)
				{
					this.m_CaptureResolutionManager.restoreVideoResolutionProvider(this.m_SplitVideoResolutionProviderHandle, 2);
					this.m_SplitVideoResolutionProviderHandle = null;
				}
				// Exit.
				if (this.m_SplitPhotoController != null)
				{
					this.m_SplitPrimaryRatioBottom = this.m_SplitPhotoController.getProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
					this.m_SplitPrimaryRatioTop = this.m_SplitPhotoController.getProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
					this.m_SplitPhotoController.removePropertyChangedCallback(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO, this.m_PrimaryRatioChangedCallback);
					// Bit 1 of flags passes through as 1 and bit 2 as 2. For example, flags 3
					// gives 3, flags 2 gives 2 and flags 0 gives 0.
					int combinedFlags = (flags & 1) != 0 ? 1 : 0;
					if ((flags & 2) != 0)
						combinedFlags |= 2;
					this.m_SplitPhotoController.exit(combinedFlags);
				}
				else
					LOG.E(this.TAG, "exitCaptureType() - No ISplitPhotoController interface");
				// Moving on to split video keeps the instruction flag, so coming back to split
				// photo does not show the bubble again. Any other non-null target clears the flag.
				if (nextCaptureType != null)
				{
					switch (nextCaptureType)
					{
						case SplitVideo_15_Seconds:
							break;
						case SplitVideo_6_Seconds:
							break;
						default:
							this.m_ShownSplitCaptureInstruction = false;
							break;
					}
				}
				break;
			}
			case SplitVideo_6_Seconds:
			case SplitVideo_15_Seconds:
			{
				// Keep split video running when staying in split video.
				if(nextCaptureType != null)
				{
					switch (nextCaptureType)
					{
						case SplitVideo_6_Seconds:
						case SplitVideo_15_Seconds:
							return;
						default:
							break;
					}
				}
				// Get controller.
				if (this.m_SplitVideoController == null)
					this.m_SplitVideoController = this.getCameraActivity().getComponentManager().getComponent(ISplitVideoController.class);
				// Exit.
				if (this.m_SplitVideoController != null)
				{
					// Uses the same flag mapping as split photo. The split video controller's
					// ratios are not read back, so the fields keep the values pushed at entry.
					int combinedFlags = (flags & 1) != 0 ? 1 : 0;
					if ((flags & 2) != 0)
						combinedFlags |= 2;
					this.m_SplitVideoController.exit(combinedFlags);
				}
				else
					LOG.E(this.TAG, "exitCaptureType() - No ISplitVideoController interface");
				break;
			}
			case DualCamera:
			case HumanJointCapture:
			case SplitDualCamera:
			{
				// Keep dual camera running when staying in a dual camera type.
				if (nextCaptureType != null)
				{
					switch (nextCaptureType)
					{
						case HumanJointCapture:
						case DualCamera:
						case SplitDualCamera:
							return;
						default:
							break;
					}
				}
				// Get controller.
				if (this.m_DualCameraController == null)
					this.m_DualCameraController = this.getCameraActivity().getComponentManager().getComponent(IDualCameraController.class);
				// Exit.
				if (this.m_DualCameraController != null)
				{
					// The ratios are read back before exit so the next type starts with the split
					// the user left. onExit later replaces them with the defaults when the whole
					// mode is left.
					this.m_SplitPrimaryRatioBottom = this.m_DualCameraController.getProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_BOTTOM);
					this.m_SplitPrimaryRatioTop = this.m_DualCameraController.getProperty(IDualCameraController.PROPERTY_SPLIT_PRIMARY_RATIO_TOP);
					// For the dual controller, bit 2 of flags is forwarded as 0x10000 rather than
					// 2. For example, flags 3 gives 0x10001 and flags 2 gives 0x10000.
					int combinedFlags = (flags & 1) != 0 ? 1 : 0;
					if ((flags & 2) != 0)
						combinedFlags |= 0x10000;
					this.m_DualCameraController.exit(combinedFlags);
				}
				else
					LOG.E(this.TAG, "exitCaptureType() - No IDualCameraController interface");
				break;
			}
			default:
			{
				LOG.E(this.TAG, "exitCaptureType() - Unknown capture type : " + this.splitCaptureType);
				break;
			}
		}
	}

	/**
	 * Reads the support state cached in the activity's settings under dual-capture-support. It
	 * returns UNKNOWN when there are no settings or no stored value.
	 */
	private SupportState getDualCaptureSupportStateFromSettings()
	{
		SupportState state = SupportState.UNKNOWN;
		CameraSettings settings = this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS);
		if (settings != null)
			state = settings.getEnum("dual-capture-support", SupportState.class, SupportState.UNKNOWN);
		LOG.V(this.TAG, "getDualCaptureSupportStateFromSettings() - State: ", state);
		return state;
	}

	/**
	 * HumanJointCapture maps to HumanJoint and SplitDualCamera to HalfSplit. Every other type,
	 * including plain DualCamera, gets Normal.
	 */
	private IDualCameraController.CaptureStyle getDualCaptureStyle(SplitCaptureType captureType)
	{
		IDualCameraController.CaptureStyle style;
		switch (captureType)
		{
			case HumanJointCapture:
				style = IDualCameraController.CaptureStyle.HumanJoint;
				break;
			case SplitDualCamera:
				style = IDualCameraController.CaptureStyle.HalfSplit;
				break;
			default:
				style = IDualCameraController.CaptureStyle.Normal;
				break;
		}
		return style;
	}

	/**
	 * Runs once per instance from either constructor. It picks split photo as the default when
	 * settings report no dual support, turns video mode off when the feature flag removes split
	 * video, and restores the last type from custom settings with the default as fallback. It then
	 * registers the callbacks that drive the mode from activity state for the object's lifetime.
	 */
	private void initialize(HTCCamera cameraActivity)
	{
		// Check dual-capture support state.
		this.m_DualCaptureSupportState = this.getDualCaptureSupportStateFromSettings();
		// Only an explicit NOT_SUPPORT changes the default here. UNKNOWN or NOT_READY keep split
		// dual camera until the dual controller reports a state.
		if (this.m_DualCaptureSupportState == SupportState.NOT_SUPPORT)
			this.m_DefaultCaptureType = SplitCaptureType.SplitPhoto;
		LOG.V(this.TAG, "initialize() - Dual capture support state: ", this.m_DualCaptureSupportState);
		// With split video removed, video mode starts off. updateSupportStates and
		// onSplitPhotoStateChanged then leave the flag untouched, so it stays off.
		if (m_removeSplitVideoMode)
			this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
		// Initialize capture type.
		this.splitCaptureType.setValue(this.propertyOwnerKey, this.m_DefaultCaptureType);
		this.use3DPreviewRendering.setValue(this.propertyOwnerKey, true);
		SplitCaptureType captureType = this.getCustomSettings().getEnum(KEY_SPLIT_CAPTURE_TYPE, SplitCaptureType.class, this.m_DefaultCaptureType);
		this.splitCaptureType.setValue(this.propertyOwnerKey, captureType);
		this.updateSupportStates();
		this.m_SplitVideoResolutionProvider = new SplitVideoMainResolutionProvider(cameraActivity);
		// Listen to components state.
		PropertyChangedListener<Boolean> componentsStateChangedCallback = new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
			{
				// False values are ignored, so only a component becoming ready triggers linking.
				if (!e.newValue)
					return;
				linkToCompoents();
				// Completes an enterCaptureType that returned early because real-time components
				// were missing, forcing entry of the current type.
				if (state.equals(State.Entered) && getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED))
					enterCaptureType(null, splitCaptureType.getValue(), true, 0);
			}
		};
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, componentsStateChangedCallback);
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED, componentsStateChangedCallback);
		// Listen to camera properties.
		cameraActivity.isFirstPreviewFrameReceived.addChangedCallback((p, e) ->
		{
			if (e.newValue)
				CloseableHandle.close(m_PreviewCoverHandle);
		});
		cameraActivity.isPreviewStarted.addChangedCallback((p, e) ->
		{
			if (e.newValue)
				onPreviewStarted();
		});
		// The switch button is re-evaluated on every recording state change, including a null one.
		// A Ready state additionally lets a pending split-video recording start.
		cameraActivity.recordingState.addChangedCallback((p, e) ->
		{
			updateSyncAsyncButtonEnabled();
			if (e.newValue == null)
				return;
			switch (e.newValue)
			{
				case Ready:
					onReadyForVideoRecording();
					break;
				default:
					break;
			}
		});
		cameraActivity.takingPictureState.addChangedCallback((p, e) ->
		{
			updateSyncAsyncButtonEnabled();
		});
		// Pausing closes the instruction bubble. The shown flag stays set, so the bubble does not
		// reappear on resume.
		cameraActivity.isActivityPaused.addChangedCallback((p, e) ->
		{
			if (e.newValue)
				CloseableHandle.close(m_BubbleToastHandle);
		});
		// The resolution manager comes from the camera thread's component manager, so it is looked
		// up only once that thread runs.
		cameraActivity.isCameraThreadRunning.addChangedCallback((p, e) ->
		{
			if (e.newValue)
				linkToCameraThreadComponents();
		});
		// A new intent re-arms the instruction bubble for the next split-photo preview start or
		// entry.
		cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, (sender, key, e) ->
		{
			m_ShownSplitCaptureInstruction = false;
		});
	}

	/**
	 * Builds the expand menu once, and only while the mode is entering or entered and dual-capture
	 * support is known. onDualCaptureSupportStateChanged calls it again when the state arrives.
	 * The switch button is wired only for SUPPORT and hidden otherwise. Each call that passes both
	 * checks also refreshes the menu's visibility, even when the menu already exists.
	 */
	final void initializeUI()
	{
		// Check state.
		if (this.state.getValue() != State.Entered && this.state.getValue() != State.Entering)
			return;
		// Check dual-capture support state.
		if (!((this.m_DualCaptureSupportState != SupportState.UNKNOWN) && (this.m_DualCaptureSupportState != SupportState.NOT_READY)))
		{
			// Deferred until the dual controller reports a usable state. Without that, the switch
			// button's visibility could not be decided.
			LOG.V(this.TAG, "initializeUI() - Wait dual capture support state");
			return;
		}
		// Load UI.
		if (this.m_ExpandMenu == null)
		{
			LOG.V(this.TAG, "initializeUI()");
			HTCCamera cameraActivity = this.getCameraActivity();
			// Inflate expand menu.
			View expandMenuViewStub = cameraActivity.findViewById(R.id.expand_menu_stub);
			// The stub is inflated on the first build. After inflation a stub leaves the view
			// tree, so a later lookup finds nothing and the menu is searched in the capture UI
			// container instead.
			View rootView = expandMenuViewStub != null ? ((ViewStub)expandMenuViewStub).inflate() : cameraActivity.getCaptureUiContainer();
			this.m_ExpandMenu = (LinearLayout)rootView.findViewById(R.id.expand_menu);
			// Get children.
			this.m_SyncAsyncSwitchButton = (HtcIconButton)this.m_ExpandMenu.findViewById(R.id.btn_switch_between_split_capture);
			// Initialize capture type switch button
			if (this.m_DualCaptureSupportState == SupportState.SUPPORT)
			{
				this.updateSyncAsyncButtonIcon();
				this.m_SyncAsyncSwitchButton.setOnClickListener(this.m_SyncAsyncButtonClickListener);
			}
			else
			{
				// GONE removes the button from layout, which the settings button's margin logic
				// below checks.
				this.m_SyncAsyncSwitchButton.setVisibility(View.GONE);
			}
			// Initialize settings button.
			this.m_SettingsMenuButton = (HtcIconButton)this.m_ExpandMenu.findViewById(R.id.settings_menu_button);
			Drawable settingDrawable;
			// For the two Chinese languages, the settings button takes the drawable's own height,
			// plus a small left margin when the switch button is hidden. Otherwise it uses the
			// standard top-icon size with no margin.
			boolean bChinaSense = false;
			if (!FeatureConfig.isSupportChinaSenseFeature())
			{
				settingDrawable = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_menu_setting_normal);
			}
			else
			{
				switch (Util.getChinaSenseLanguage())
				{
				case TraditionalChinese:
					bChinaSense = true;
					settingDrawable = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_menu_setting_normal_chinasense_tra);
					break;
				case SimplifiedChinese:
					bChinaSense = true;
					settingDrawable = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_menu_setting_normal_chinasense_sim);
					break;
				default:
					settingDrawable = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_menu_setting_normal);
					break;
				}
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_SettingsMenuButton.getLayoutParams();
			if (bChinaSense)
			{
				lp.height = settingDrawable.getIntrinsicHeight();
				if (m_SyncAsyncSwitchButton.getVisibility() == View.GONE)
					lp.leftMargin = cameraActivity.getResources().getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_s);
				else
					lp.leftMargin = 0;
			}
			else
			{
				lp.height = cameraActivity.getResources().getDimensionPixelSize(R.dimen.cameraUI_top_icon_size);
				lp.leftMargin = 0;
			}
			this.m_SettingsMenuButton.setIconDrawable(settingDrawable);
			this.m_SettingsMenuButton.setOnClickListener(this.m_SettingsButtonClickListener);
			// Rotate UI.
			if (this.m_RotationManager != null)
			{
				// Fake rotation takes precedence over the real one whenever it is non-null, the
				// same rule used throughout this class. The menu is rotated at once because the
				// callbacks react only to later changes.
				UIRotation currentRotation = this.m_RotationManager.fakeRotation.getValue() !=null ? this.m_RotationManager.fakeRotation.getValue(): this.m_RotationManager.rotation.getValue();
				this.rotateView(this.m_SettingsMenuButton, currentRotation);
				this.rotateSyncAsyncSwitchButton(currentRotation);
			}
		}
		this.updateExpandMenuVisibility();
	}

	/**
	 * Looks up the resolution manager once and keeps it when found. A failed lookup is retried on
	 * the next camera-thread start.
	 */
	final void linkToCameraThreadComponents()
	{
		if(m_CaptureResolutionManager == null)
		{
			m_CaptureResolutionManager = this.getCameraThread().getComponentManager().getComponent(ICaptureResolutionManager.class);
			if(m_CaptureResolutionManager == null)
				LOG.W(TAG, "linkToCompoents() - No ICaptureResolutionManager interface");
		}
	}

	/**
	 * Looks up each UI-side component only while its field is null, so each found component gets
	 * its listeners once. The record-button release and the voice record trigger both switch split
	 * photo to 15-second split video. Only the button path sets the pending-recording flag,
	 * through onVideoRecordingButtonReleased.
	 */
	final void linkToCompoents()
	{
		// Find viewfinder.
		if (this.m_Viewfinder == null)
			this.m_Viewfinder = this.getCameraActivity().getComponentManager().getComponent(IViewfinder.class);
		// Link to components to UI module.
		// Video recording button
		if (this.m_VideoRecordingButton == null)
		{
			this.m_VideoRecordingButton = this.getCameraActivity().getComponentManager().getComponent(IVideoRecordingButton.class);
			if (this.m_VideoRecordingButton != null)
			{
				this.m_VideoRecordingButton.addEventHandler(IVideoRecordingButton.EVENT_RELEASED, new EventHandler<EventArgs>()
				{
					@Override
					public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
					{
						// The event is marked handled only when the switch to split video actually
						// happened, which leaves other handlers free to act otherwise.
						if (onVideoRecordingButtonReleased())
							e.setHandled();
					}
				});
			}
		}
		// Voice command client
		if (this.m_VoiceCommandClient == null)
		{
			this.m_VoiceCommandClient = this.getCameraActivity().getComponentManager().getComponent(IVoiceHfmClient.class);
			if (this.m_VoiceCommandClient != null)
			{
				this.m_VoiceCommandClient.addEventHandler(IVoiceHfmClient.EVENT_TRIGGER_VOICE_RECORD, new EventHandler<EventArgs>()
				{
					@Override
					public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
					{
						// Change to Split-Video mode.
						if (splitCaptureType.equals(SplitCaptureType.SplitPhoto))
						{
							setCaptureType(SplitCaptureType.SplitVideo_15_Seconds);
							e.setHandled();
						}
					}
				});
			}
		}
		// Rotation manager
		if (this.m_RotationManager == null)
		{
			this.m_RotationManager = this.getCameraActivity().getComponentManager().getComponent(IUIRotationManager.class);
			if (this.m_RotationManager != null)
			{
				this.m_RotationManager.fakeRotation.addChangedCallback(this.m_FakeRotationChangedCallback);
				this.m_RotationManager.rotation.addChangedCallback(this.m_RotationChangedCallback);
				// If the menu already exists, the buttons are rotated now, since the callbacks
				// just added only react to later changes.
				if (this.m_ExpandMenu != null)
				{
					UIRotation currentRotation = this.m_RotationManager.fakeRotation.getValue() !=null ? this.m_RotationManager.fakeRotation.getValue(): this.m_RotationManager.rotation.getValue();
					this.rotateView(this.m_SettingsMenuButton, currentRotation);
					this.rotateSyncAsyncSwitchButton(currentRotation);
				}
			}
			else
				LOG.W(this.TAG, "linkToCompoents() - cannot find interface IUIRotationManager");
		}
		// Dual camera controller
		if (this.m_DualCameraController == null)
		{
			this.m_DualCameraController = this.getCameraActivity().getComponentManager().getComponent(IDualCameraController.class);
			if (this.m_DualCameraController != null)
			{
				// The dual controller's support callbacks can move the mode away from dual or
				// human-joint types when support is lost.
				this.m_DualCameraController.addPropertyChangedCallback(IDualCameraController.PROPERTY_DUAL_CAPTURE_SUPPORT_STATE, new PropertyChangedListener<SupportState>()
				{
					@Override
					public void onPropertyChanged(Object sender, PropertyKey<SupportState> key, PropertyChangeEventArgs<SupportState> e)
					{
						onDualCaptureSupportStateChanged(e.newValue);
					}
				});
				this.m_DualCameraController.addPropertyChangedCallback(IDualCameraController.PROPERTY_HUMAN_JOINT_SUPPORT_STATE, new PropertyChangedListener<SupportState>()
				{
					@Override
					public void onPropertyChanged(Object sender, PropertyKey<SupportState> key, PropertyChangeEventArgs<SupportState> e)
					{
						onHumanJointSupportStateChanged(e.newValue);
					}
				});
			}
			else
				LOG.W(this.TAG, "linkToCompoents() - No IDualCameraController interface");
		}
	}

	/**
	 * Any state other than SUPPORT makes split photo the default and switches to it if a dual type
	 * is active. The new state is then stored, the menu is built if the capture UI is loaded and
	 * the menu is missing, and the state is saved to settings only when no value is stored yet.
	 */
	void onDualCaptureSupportStateChanged(SupportState newState)
	{
		// Check state.
		if (newState != SupportState.SUPPORT)
		{
			this.m_DefaultCaptureType = SplitCaptureType.SplitPhoto;
			switch (this.splitCaptureType.getValue())
			{
				case DualCamera:
				case SplitDualCamera:
				case HumanJointCapture:
					LOG.V(this.TAG, "onDualCaptureSupportStateChanged() - Dual-capture is " + newState + ", change to default capture type");
					this.setCaptureType(this.m_DefaultCaptureType);
					break;
				default:
					break;
			}
		}
		LOG.V(this.TAG, "onDualCaptureSupportStateChanged() - State: ", newState);
		this.m_DualCaptureSupportState = newState;
		// Update UI.
		HTCCamera cameraActivity = this.getCameraActivity();
		if(m_ExpandMenu==null)
		{
			// A menu skipped earlier because support was unknown is built now. initializeUI still
			// applies its own state and support checks.
			if(cameraActivity.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED))
			{
				this.initializeUI();
			}
		}
		// Save setting.
		CameraSettings settings = cameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
		// Only the first reported state is persisted. Later changes update the field but not the
		// stored setting that initialize reads.
		if (settings != null && settings.getEnum("dual-capture-support", SupportState.class) == null)
			settings.set("dual-capture-support", this.m_DualCaptureSupportState);
	}

	/**
	 * Falls back to the default type only when human joint is the active type and its support is
	 * anything other than SUPPORT.
	 */
	void onHumanJointSupportStateChanged(SupportState newState)
	{
		if (newState != SupportState.SUPPORT && this.splitCaptureType.equals(SplitCaptureType.HumanJointCapture))
		{
			LOG.E(this.TAG, "onHumanJointSupportStateChanged() - Human-joint mode is " + newState + ", change to default capture type");
			this.setCaptureType(this.m_DefaultCaptureType);
		}
	}

	/**
	 * Each preview start offers the instruction bubble. If 15-second split video is entered and
	 * READY with no recording pending, the mode switches back to split photo.
	 */
	final void onPreviewStarted()
	{
		this.showAsyncSplitCaptureInstruction();
		// m_IsStartingVideoRecording separates a switch made for a pending recording from an idle
		// split video. A pending recording is left for onReadyForVideoRecording.
		if (this.state.equals(State.Entered) && this.splitCaptureType.equals(SplitCaptureType.SplitVideo_15_Seconds)
				&& this.m_SplitVideoController != null && !this.m_IsStartingVideoRecording && this.m_SplitVideoController.captureState.equals(SplitVideoCaptureState.READY))
		{
			LOG.W(this.TAG, "onPreviewStarted() - Switch back to split photo mode");
			this.setCaptureType(SplitCaptureType.SplitPhoto);
		}
	}

	/**
	 * Consumes the pending-recording flag. When the split video controller is READY, it prepares
	 * and triggers recording through the activity; if preparation fails or the controller is in
	 * any other state, it returns to split photo. The flag is cleared first, so one Ready event
	 * starts at most one recording.
	 */
	final void onReadyForVideoRecording()
	{
		if (this.state.equals(State.Entered) && this.splitCaptureType.equals(SplitCaptureType.SplitVideo_15_Seconds)
				&& this.m_SplitVideoController != null && this.m_IsStartingVideoRecording)
		{
			this.m_IsStartingVideoRecording = false;
			if (this.m_SplitVideoController.captureState.equals(SplitVideoCaptureState.READY))
			{
				LOG.W(this.TAG, "onReadyForVideoRecording() - Start split video recording");
				HTCCamera cameraActivity = this.getCameraActivity();
				if (cameraActivity.prepareRecording())
				{
					cameraActivity.triggerRecord();
				}
				else
				{
					LOG.E(this.TAG, "onReadyForVideoRecording() - Fail to start split video recording, switch back to split photo mode");
					this.setCaptureType(SplitCaptureType.SplitPhoto);
				}
			}
			else
			{
				LOG.E(this.TAG, "onReadyForVideoRecording() - Unknown split video capture state : " + this.m_SplitVideoController.captureState + ", switch back to split photo mode");
				this.setCaptureType(SplitCaptureType.SplitPhoto);
			}
		}
	}

	/**
	 * Video mode is offered once split photo reaches FirstCaptureReady and withdrawn when a
	 * picture is being taken. Other photo states leave the flag as it is.
	 */
	final void onSplitPhotoStateChanged(PropertyChangeEventArgs<ISplitPhotoController.SplitPhotoState> args)
	{
		if (this.state.equals(State.Entered) && this.splitCaptureType.equals(SplitCaptureType.SplitPhoto) && !m_removeSplitVideoMode)
		{
            if (args.newValue.equals(ISplitPhotoController.SplitPhotoState.FirstCaptureReady))
                this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
            else if (args.newValue.equals(ISplitPhotoController.SplitPhotoState.TakingPicture))
                this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
		}
	}

	/**
	 * Returns true only when the switch to 15-second split video actually happened. setCaptureType
	 * can leave the type unchanged on failure, and the re-check below catches that.
	 */
	protected boolean onVideoRecordingButtonReleased()
	{
		// Change to Split-Video mode.
		if (this.state.equals(State.Entered) && this.splitCaptureType.equals(SplitCaptureType.SplitPhoto))
		{
			this.setCaptureType(SplitCaptureType.SplitVideo_15_Seconds);
			// After a successful switch the flag waits for the recording state to reach Ready,
			// where onReadyForVideoRecording starts the recording.
			if (this.splitCaptureType.equals(SplitCaptureType.SplitVideo_15_Seconds))
			{
				this.m_IsStartingVideoRecording = true;
				return true;
			}
			else
			{
				this.m_IsStartingVideoRecording = false;
				LOG.E(this.TAG, "onVideoRecordingButtonReleased() - Fail to change to split video");
			}
		}
		return false;
	}

	/**
	 * The switch button turns with the UI only for the two Chinese languages. The settings button
	 * is rotated separately in every case.
	 */
	private void rotateSyncAsyncSwitchButton(UIRotation rotation)
	{
		if (FeatureConfig.isSupportChinaSenseFeature() && (Util.getChinaSenseLanguage() == Util.ChinaSenseLanguage.SimplifiedChinese || Util.getChinaSenseLanguage() == Util.ChinaSenseLanguage.TraditionalChinese))
			this.rotateView(this.m_SyncAsyncSwitchButton, rotation);
	}

	protected final void rotateView(View view, UIRotation rotation)
	{
		this.rotateView(view, rotation, SYNC_ASYNC_BUTTON_ROTATION_ANIMATION_DURATION, null);
	}

	/**
	 * Takes the shorter way to the rotation's surface angle by shifting the start or the target by
	 * 360 when they are more than 180 degrees apart. From 270 to 0, the start becomes -90 and the
	 * view turns 90 degrees up to 0. From 0 to 270, the target becomes -90 and the view turns down
	 * from 0 to -90.
	 */
	protected final void rotateView(View view, UIRotation rotation, int duration, Runnable endAction)
	{
		if (view != null)
		{
			// Calculate degrees.
			float targetDegrees = rotation.getSurfaceDegrees();
			float actualDegrees = view.getRotation();
			float startDegrees;
			if (Math.abs(targetDegrees - actualDegrees) > 180)
			{
				if (targetDegrees > actualDegrees)
				{
					startDegrees = actualDegrees;
					targetDegrees -= 360;
				}
				else
				{
					startDegrees = actualDegrees - 360;
				}
			}
			else
			{
				startDegrees = actualDegrees;
			}
			// Rotate.
			this.rotateView(view, startDegrees, targetDegrees, duration, endAction);
		}
	}

	/**
	 * With an end action and a positive duration, the action runs from an end listener set on the
	 * view's animator. view.animate returns one animator per view, so a listener set here replaces
	 * any earlier one on that animator.
	 */
	protected final void rotateView(View view, float fromDegrees, float toDegrees, int duration, Runnable endAction)
	{
		if (view != null)
		{
			ViewPropertyAnimator propertyAnimator = view.animate();
			// The view is set to fromDegrees before rotation() is queued, so the animation starts
			// there and the view ends at toDegrees.
			view.setRotation(fromDegrees);
			propertyAnimator.rotation(toDegrees);
			propertyAnimator.setDuration(duration);
			if (endAction != null)
			{
				if (duration > 0)
				{
					propertyAnimator.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							endAction.run();
						}
					});
				}
				else
				{
					view.clearAnimation();
				}
			}
			propertyAnimator.start();
		}
	}

	protected void showUI(View view, boolean makeVisible, boolean animate)
	{
		this.showUI(view, makeVisible, animate, null);
	}

	/**
	 * animate maps to a 400 ms fade, or 0 for an immediate change.
	 */
	protected void showUI(View view, boolean makeVisible, boolean animate, Runnable endAction)
	{
		this.showUI(view, makeVisible, (animate == false ? 0 : 400), endAction);
	}

	/**
	 * Fades a view in or out with an alpha animation, acting only when the visibility differs from
	 * the request. A view already in the requested state gets no animation and its end action is
	 * not run. Hiding uses INVISIBLE, not GONE, so the view keeps its layout space. Any state
	 * other than VISIBLE counts as hidden.
	 */
	protected void showUI(View view, boolean makeVisible, int animationDuration, Runnable endAction)
	{
		this.threadAccessCheck();
		if (view == null)
			return;
		if (makeVisible)
		{
			if (view.getVisibility() != View.VISIBLE)
			{
				// Initialize 
				view.setVisibility(View.VISIBLE);
				// Fade-In view.
				if (animationDuration > 0)
				{
					// The alpha animation starts at zero delay and runs for animationDuration. The
					// end action is chained to its end only when one is given.
					Animation animation = ViewAnimations.startAlphaAnimation(view, 0.0f, 1.0f, 0, animationDuration);
					if (endAction != null)
					{
						animation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							@Override
							public void onAnimationEnd(Animation animation)
							{
								endAction.run();
							}
						});
					}
				}
				else
				{
					// With no fade, any running animation is cleared so the new visibility shows
					// at once, and the end action runs synchronously.
					view.clearAnimation();
					if (endAction != null)
						endAction.run();
				}
			}
		}
		else
		{
			if (view.getVisibility() == View.VISIBLE)
			{
				// Visibility changes before the fade-out starts. A child view with an animation is
				// still drawn by its parent while the fade runs.
				view.setVisibility(View.INVISIBLE);
				// Fade-Out view.
				if (animationDuration > 0)
				{
					Animation animation = ViewAnimations.startAlphaAnimation(view, 1.0f, 0.0f, 0, animationDuration);
					if (endAction != null)
					{
						animation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}
							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}
							@Override
							public void onAnimationEnd(Animation animation)
							{
								endAction.run();
							}
						});
					}
				}
				else
				{
					view.clearAnimation();
					if (endAction != null)
						endAction.run();
				}
			}
		}
	}

	private void setSyncAsyncButtonEnabled(boolean enabled)
	{
		if (this.m_SyncAsyncSwitchButton != null)
		{
			this.m_SyncAsyncSwitchButton.setEnabled(enabled);
		}
	}

	/**
	 * Shows the instruction bubble only while entered in split photo, and at most once until the
	 * flag is reset. The flag is set even when no bubble manager exists, so the lookup is not
	 * retried until the flag is reset.
	 */
	private void showAsyncSplitCaptureInstruction()
	{
		if (!this.state.equals(State.Entered))
			return;
		// Show bubble toast for the first time entering async mode.
		if (!this.m_ShownSplitCaptureInstruction && this.splitCaptureType.getValue() == SplitCaptureType.SplitPhoto)
		{
			if (this.m_BubbleToastManager == null)
				this.m_BubbleToastManager = this.getCameraActivity().getComponentManager().getComponent(IBubbleToastManager.class);
			if (this.m_BubbleToastManager != null)
			{
				// Closing the previous handle first keeps at most one instruction bubble open from
				// this mode.
				CloseableHandle.close(this.m_BubbleToastHandle);
				this.m_BubbleToastHandle = this.m_BubbleToastManager.showBubbleToast(R.string.split_capture_instruction, 1);
				this.updateBubbleToastAlignMode();
			}
			else
				LOG.W(this.TAG, "enter - No IBubbleToastManager interface");
			this.m_ShownSplitCaptureInstruction = true;
		}
	}

	/**
	 * With the primary ratio above 0.5, all four align arguments are AUTO. At 0.5 or below, the
	 * second becomes ALIGN_TOP and the fourth ALIGN_BOTTOM; for example, a ratio of 0.3 gives
	 * AUTO, ALIGN_TOP, AUTO, ALIGN_BOTTOM. Nothing happens unless a bubble is open and split
	 * capture is active in the photo controller.
	 */
	private void updateBubbleToastAlignMode()
	{
		if (CloseableHandle.isValid(this.m_BubbleToastHandle) && this.m_SplitPhotoController != null && this.m_SplitPhotoController.isSplitCaptureActive.getValue())
		{
			float ratio = this.m_SplitPhotoController.getProperty(ISplitCaptureController.PROPERTY_SPLIT_PRIMARY_RATIO);
			this.m_BubbleToastManager.setAlignMode(
					this.m_BubbleToastHandle,
					IBubbleToastManager.ToastAlignMode.AUTO,
					(ratio > 0.5 ? IBubbleToastManager.ToastAlignMode.AUTO : IBubbleToastManager.ToastAlignMode.ALIGN_TOP),
					IBubbleToastManager.ToastAlignMode.AUTO,
					(ratio > 0.5 ? IBubbleToastManager.ToastAlignMode.AUTO : IBubbleToastManager.ToastAlignMode.ALIGN_BOTTOM));
		}
	}

	/**
	 * Builds a two-layer transition drawable for the current type. Photo and video types use the
	 * single-view icon, dual types the sync icon, and any other type the single-view icon. Outside
	 * the two Chinese languages both layers are the same image; in those languages the second
	 * layer is the pressed image and cross-fading is turned on.
	 */
	final void updateSyncAsyncButtonIcon()
	{
		if(this.splitCaptureType == null || this.m_SyncAsyncSwitchButton == null)
			return;
		LOG.V(this.TAG, "updateSyncAsyncButtonIcon() -  Capture type: ", splitCaptureType.getValue());
		if (this.m_RotationManager != null)
		{
			UIRotation currentRotation = this.m_RotationManager.fakeRotation.getValue() !=null ? this.m_RotationManager.fakeRotation.getValue(): this.m_RotationManager.rotation.getValue();
			// Portrait and inverse portrait store the layers reversed. Without a rotation manager,
			// the previous layer order is kept.
			if (currentRotation == UIRotation.Portrait || currentRotation == UIRotation.InversePortrait)
				this.m_IsRevertingTransitionDrawable = true;
			else
				this.m_IsRevertingTransitionDrawable = false;
		}
		HTCCamera cameraActivity = this.getCameraActivity();
		Drawable firstLayer = null, secondLayer = null;
		boolean bChinaSense = false; 
		switch (this.splitCaptureType.getValue())
		{
			// Split-Photo icon
			case SplitPhoto:
			case SplitVideo_6_Seconds:
			case SplitVideo_15_Seconds:
				if (!FeatureConfig.isSupportChinaSenseFeature())
				{
					firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
					secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
				}
				else
				{
					switch (Util.getChinaSenseLanguage())
					{
					case TraditionalChinese:
						bChinaSense = true;
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal_chinasense_tra);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal_chinasense_tra_pressed);
						break;
					case SimplifiedChinese:
						bChinaSense = true;
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal_chinasense_sim);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal_chinasense_sim_pressed);
						break;
					default:
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
						break;
					}
				}
				break;
			case DualCamera:
			case SplitDualCamera:
				if (!FeatureConfig.isSupportChinaSenseFeature())
				{
					firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal);
					secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal);
				}
				else
				{
					switch (Util.getChinaSenseLanguage())
					{
					case TraditionalChinese:
						bChinaSense = true;
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal_chinasense_tra);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal_chinasense_tra_pressed);
						break;
					case SimplifiedChinese:
						bChinaSense = true;
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal_chinasense_sim);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal_chinasense_sim_pressed);
						break;
					default:
						firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal);
						secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_sync_normal);
						break;
					}
				}
				break;
			default:
				firstLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
				secondLayer = cameraActivity.getResources().getDrawable(R.drawable.ts_icon_singleview_normal);
		}
		// Draw
		if (m_IsRevertingTransitionDrawable)
			m_SyncAsyncSwitchDrawable = new TransitionDrawable(new Drawable[] { secondLayer, firstLayer });
		else
			m_SyncAsyncSwitchDrawable = new TransitionDrawable(new Drawable[] { firstLayer, secondLayer });
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_SyncAsyncSwitchButton.getLayoutParams();
		if (bChinaSense)
		{
			// For the two Chinese languages, the button's height follows the first layer's
			// intrinsic height and it gets the small left margin. Otherwise the standard icon size
			// is used with no margin.
			lp.height = firstLayer.getIntrinsicHeight();
			lp.leftMargin = cameraActivity.getResources().getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_s);
			m_SyncAsyncSwitchDrawable.setCrossFadeEnabled(true);
		}
		else
		{
			lp.height = cameraActivity.getResources().getDimensionPixelSize(R.dimen.cameraUI_top_icon_size);
			lp.leftMargin = 0;
		}
		m_SyncAsyncSwitchButton.setIconDrawable(m_SyncAsyncSwitchDrawable);
	}

	/**
	 * Acts only while entered. The switch is enabled when no split video type is active, split
	 * photo (if its controller is known) has reached FirstCaptureReady, and both recording and
	 * picture-taking states are Ready. For example, a dual type during a recording is disabled by
	 * the recording check.
	 */
	final void updateSyncAsyncButtonEnabled()
	{
		if (!this.state.equals(State.Entered) || this.splitCaptureType == null)
			return;
		switch (this.splitCaptureType.getValue())
		{
			case SplitPhoto:
				// A split photo whose controller is not cached yet skips this check and falls
				// through to the activity state checks.
				if (this.m_SplitPhotoController != null && this.m_SplitPhotoController.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE) != ISplitPhotoController.SplitPhotoState.FirstCaptureReady)
				{
					this.setSyncAsyncButtonEnabled(false);
					return;
				}
				break;
			case SplitVideo_6_Seconds:
			case SplitVideo_15_Seconds:
				this.setSyncAsyncButtonEnabled(false);
				return;
			default:
				break;
		}
		HTCCamera cameraActivity = this.getCameraActivity();
		switch (cameraActivity.recordingState.getValue())
		{
			case Ready:
				// The switch is disabled whenever recording or picture taking is not Ready, so a
				// type change cannot start mid-capture.
				switch (cameraActivity.takingPictureState.getValue())
				{
					case Ready:
						this.setSyncAsyncButtonEnabled(true);
						break;
					default:
						this.setSyncAsyncButtonEnabled(false);
						break;
				}
				break;
			default:
				this.setSyncAsyncButtonEnabled(false);
				break;
		}
	}

	/**
	 * Shows the menu only while entering or entered, with the capture UI open and the settings
	 * menu Closed. Showing fades in, while hiding is immediate because the same flag drives both
	 * visibility and animation.
	 */
	final void updateExpandMenuVisibility()
	{
		if (this.splitCaptureType == null)
		{
			// showUI ignores a null menu, so these calls are harmless before initializeUI has
			// built it.
			this.showUI(m_ExpandMenu, false, false);
			LOG.V(this.TAG, "updateExpandMenuVisibility() - splitCaptureType is null. Hide user interface.");
		}
		else if (this.state.getValue() != State.Entered && this.state.getValue() != State.Entering)
		{
			this.showUI(m_ExpandMenu, false, false);
			LOG.V(this.TAG, "updateExpandMenuVisibility() - not entered/entering yet. Hide user interface.");
		}
		else
		{
			boolean isVisible;
			HTCCamera cameraActivity = this.getCameraActivity();
			// Check capture UI open or not.
			isVisible = cameraActivity.isCaptureUIOpen.getValue();
			if (isVisible)
			{
				// Check settings menu open or not.
				isVisible = cameraActivity.settingsMenuState.getValue() == UIState.Closed;
			}
			// Show or hide user interface.
			this.showUI(m_ExpandMenu, isVisible, isVisible);
			LOG.V(this.TAG, "updateExpandMenuVisibility() - isVisible = " + isVisible);
		}
	}

	/**
	 * Maps the type onto the inherited flags. Photo is off only for the split video types, and
	 * dual-camera mode is on only for the three dual types. Video is set on for every type unless
	 * the feature flag removes split video, in which case it is left untouched.
	 */
	private void updateSupportStates()
	{
		// Check capture type.
		if (this.splitCaptureType.isNull())
			return;
		// Set properties from capture type.
		switch (this.splitCaptureType.getValue())
		{
			case SplitPhoto:
			{
				this.isPhotoModeSupported.setValue(this.propertyOwnerKey, true);
				if (!m_removeSplitVideoMode)
                    this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
				this.isDualCameraMode.setValue(this.propertyOwnerKey, false);
				break;
			}
			case SplitVideo_6_Seconds:
			case SplitVideo_15_Seconds:
			{
				this.isPhotoModeSupported.setValue(this.propertyOwnerKey, false);
				if (!m_removeSplitVideoMode)
				    this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
				this.isDualCameraMode.setValue(this.propertyOwnerKey, false);
				break;
			}
			case HumanJointCapture:
			case DualCamera:
			case SplitDualCamera:
			{
				this.isPhotoModeSupported.setValue(this.propertyOwnerKey, true);
				if (!m_removeSplitVideoMode)
                    this.isVideoModeSupported.setValue(this.propertyOwnerKey, true);
				this.isDualCameraMode.setValue(this.propertyOwnerKey, true);
				break;
			}
			default:
				break;
		}
	}

	//============================================================================================
	// EVENT HANDLERS / LISTENERS
	//============================================================================================
	// Orientation fake rotation property changed callback.
	private final com.htc.camera.property.PropertyChangedListener<UIRotation> m_FakeRotationChangedCallback = new com.htc.camera.property.PropertyChangedListener<UIRotation>()
	{
		@Override
		public void onPropertyChanged(com.htc.camera.property.Property<UIRotation> property, com.htc.camera.property.PropertyChangedEventArgs<UIRotation> e)
		{
			UIRotation oldValue = e.oldValue, newValue = e.newValue;
			
			// A fake rotation cleared to null is ignored here; the real rotation takes over on its
			// next change. A first fake rotation turns the UI from the real one.
			if(null != newValue)
				onUIRotationChanged((null != oldValue ? oldValue : m_RotationManager.rotation.getValue()), newValue);
		}
	};
	// Orientation rotation property changed callback.
	private final com.htc.camera.property.PropertyChangedListener<UIRotation> m_RotationChangedCallback = new com.htc.camera.property.PropertyChangedListener<UIRotation>()
	{
		@Override
		public void onPropertyChanged(com.htc.camera.property.Property<UIRotation> property, com.htc.camera.property.PropertyChangedEventArgs<UIRotation> e)
		{
			UIRotation oldValue = e.oldValue, newValue = e.newValue;
			
			// Real rotation changes are ignored while a fake rotation is set, so the fake one
			// keeps control of the UI until it is cleared.
			if(null == m_RotationManager.fakeRotation.getValue())
				onUIRotationChanged(oldValue, newValue);
		}
	};

	/**
	 * Runs the switch drawable's transition for 100 ms only when the rotation crosses between
	 * portrait and landscape, choosing start or reverse by layer order. For example, landscape to
	 * portrait with reversed layers calls reverseTransition. Both buttons are then rotated to the
	 * new angle. Nothing happens until the menu exists.
	 */
	@SuppressWarnings("unused")
	protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
	{
		if (this.m_ExpandMenu != null)
		{
			// Change transition direction of capture type switch button
			if (oldRotation.isPortrait() != newRotation.isPortrait())
			{
				if (newRotation.isPortrait())
				{
					if (m_IsRevertingTransitionDrawable)
						m_SyncAsyncSwitchDrawable.reverseTransition(SYNC_ASYNC_BUTTON_CROSSFADE_DURATION);
					else
						m_SyncAsyncSwitchDrawable.startTransition(SYNC_ASYNC_BUTTON_CROSSFADE_DURATION);
				}
				else
				{
					if (m_IsRevertingTransitionDrawable)
						m_SyncAsyncSwitchDrawable.startTransition(SYNC_ASYNC_BUTTON_CROSSFADE_DURATION);
					else
						m_SyncAsyncSwitchDrawable.reverseTransition(SYNC_ASYNC_BUTTON_CROSSFADE_DURATION);
				}
			}
			// Rotate settings menu button.
			this.rotateView(this.m_SettingsMenuButton, newRotation);
			this.rotateSyncAsyncSwitchButton(newRotation);
		}
	}

	// Create settings menu state property callback.
	private final com.htc.camera.property.PropertyChangedListener<UIState> m_SettingsMenuStateChangedCallback = new com.htc.camera.property.PropertyChangedListener<UIState>()
	{
		@Override
		public void onPropertyChanged(com.htc.camera.property.Property<UIState> property, com.htc.camera.property.PropertyChangedEventArgs<UIState> e)
		{
			updateExpandMenuVisibility();
		}
	};

	/**
	 * Re-aligns the instruction bubble whenever the photo controller's split ratio changes. It is
	 * registered on each split-photo entry and removed on exit.
	 */
	private final PropertyChangedListener<Float> m_PrimaryRatioChangedCallback = new PropertyChangedListener<Float>()
	{
		public void onPropertyChanged(Object sender, PropertyKey<Float> key, PropertyChangeEventArgs<Float> e)
		{
			updateBubbleToastAlignMode();
		}
	};

	// Create capture UI open property callback.
	private final com.htc.camera.property.PropertyChangedListener<Boolean> m_IsCaptureUIOpenChangedCallback = new com.htc.camera.property.PropertyChangedListener<Boolean>()
	{
		@Override
		public void onPropertyChanged(com.htc.camera.property.Property<Boolean> property, com.htc.camera.property.PropertyChangedEventArgs<Boolean> e)
		{
			updateExpandMenuVisibility();
		}
	};

	// Create and setup sync/async button click listener.
	private View.OnClickListener m_SyncAsyncButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			onSyncAsyncButtonPressed();
		}
	};
	// Create and setup setting button click listener.
	private View.OnClickListener m_SettingsButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			
			// An active voice command session is stopped before the settings screen opens.
			if(null != m_VoiceCommandClient && m_VoiceCommandClient.isVoiceCommandStarted())
			{
				m_VoiceCommandClient.stopCamera();
			}

			Intent intent = new Intent(getCameraActivity(), CameraPreferenceActivity.class);
			// The settings screen is oriented like the camera UI: fake rotation if set, otherwise
			// the real rotation, and Landscape when no rotation manager is known.
			UIRotation orientation = (m_RotationManager == null) ? UIRotation.Landscape : (m_RotationManager.fakeRotation.getValue()!=null) ? m_RotationManager.fakeRotation.getValue():m_RotationManager.rotation.getValue();
			intent.putExtra(HTCCamera.KEY_SETTING_CONFIG, getCameraActivity().getSettings().getSettingsConfig());
			CameraPreferenceActivity.setScreenOrientation(getCameraActivity(), intent, orientation);
			// The result returns to the camera activity under its settings request code.
			getCameraActivity().startActivityForResult(intent, HTCCamera.REQUEST_CODE_CAMERA_SETTING);
		}
	};

	/**
	 * Toggles only between split photo and split dual camera while entered. From any other type,
	 * the press does nothing.
	 */
	final void onSyncAsyncButtonPressed()
	{
		if (this.state.equals(State.Entered))
		{
			if (this.splitCaptureType.equals(SplitCaptureType.SplitPhoto))
				this.setCaptureType(SplitCaptureType.SplitDualCamera);
			else if (this.splitCaptureType.equals(SplitCaptureType.SplitDualCamera))
				this.setCaptureType(SplitCaptureType.SplitPhoto);
		}
	}

	//============================================================================================
	// INNER CLASS
	//============================================================================================
	private static class SplitVideoMainResolutionProvider extends DefaultVideoResolutionProvider
	{
		/**
		 * Feature flags read once when the class loads. One makes a 720-pixel-high resolution the
		 * fallback preference, and the other drops full-HD from the list.
		 */
		private static final boolean DEFAULT_720P = FeatureTable.current().getBoolean(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, false);
		private static final boolean DISABLE_FULLHDVIDEO = FeatureTable.current().getBoolean(FeatureTable.DISABLE_FULLHDVIDEO_IN_SPLITCAPTUREMODE, false);
		/**
		 * Filtered lists cached per camera type. An empty filtered list is not stored, so the
		 * filter runs again on the next request, and get returns null for that type.
		 */
		private final Hashtable<CameraType, List<Resolution>> m_SplitCaptureResolutions = new Hashtable<CameraType, List<Resolution>>();

		public SplitVideoMainResolutionProvider(HTCCamera cameraActivity)
		{
			super(cameraActivity);
		}

		/**
		 * With no preferred resolution, the one saved in settings for this camera type is used. If
		 * none is saved and the 720 flag is on, the first entry 720 pixels high is returned
		 * directly without the base class. Otherwise the base class chooses, using whatever
		 * preference was found.
		 */
		@Override
		public Resolution getResolution(CameraType cameraType, List<Resolution> resolutions, Resolution preferredResolution, ResolutionOptions resolutionOptions)
		{
			// Find.
			if (preferredResolution == null)
			{
				preferredResolution = super.getResolutionFromSettings(this.getResolutionSettingsKey(cameraType));
				// Default 720P
				if(preferredResolution == null && DEFAULT_720P && resolutions != null)
				{
					for(Resolution r : resolutions)
					{
						if (r.getHeight() == 720)
						{
							return r;
						}
					}
				}
			}
			return super.getResolution(cameraType, resolutions, preferredResolution, resolutionOptions);
		}

		/**
		 * Drops MMS and 4K entries, and full-HD ones too when that flag is on. The filtered list
		 * is cached per camera type, so later option changes do not rebuild it.
		 */
		@Override
		public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions resolutionOptions)
		{
			// Get from cache.
			if (!this.m_SplitCaptureResolutions.containsKey(cameraType))
			{
				List<Resolution> list = new ArrayList<Resolution>();
				for (Resolution resolution : super.getResolutionList(cameraType, resolutionOptions))
				{
					// Ignore MMS & 4K resolutions.
					if (resolution.isMmsVideo() || resolution.is4K2KVideo())
						continue;
					if (DISABLE_FULLHDVIDEO && (resolution.isFullHDVideo()))
						continue;
					list.add(resolution);
				}
				if (!list.isEmpty())
					this.m_SplitCaptureResolutions.put(cameraType, list);
			}
			return this.m_SplitCaptureResolutions.get(cameraType);
		}
	}
}
