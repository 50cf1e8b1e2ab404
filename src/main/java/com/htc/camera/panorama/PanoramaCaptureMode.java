/*
 * Runs one of two panorama flavors, chosen by the panoramaType property and saved under the
 * "panorama-type" custom setting, by delegating to a sweep panorama UI component or a Panorama
 * Plus UI component. onEnter and onExit dispatch on the current type, and the UI component is
 * looked up lazily through the component manager. If that component is not available yet, m_Retry
 * is set and a callback on the components-initialized property enters the mode later. The capture
 * bar is hidden on entry, with a similar deferred retry, and restored on exit through the stored
 * handle. setPanoramaType swaps flavors by exiting the old one before entering the new one.
 */
package com.htc.camera.panorama;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureBar;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Settings;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.component.PanoramaUI2;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;

public class PanoramaCaptureMode extends CaptureMode {

	/**
	 * Cached by hideCaptureUI and used by onExit to restore visibility, which only happens while
	 * m_HideCaptureBarHandle is non-null.
	 */
	private ICaptureBar m_CaptureBar;

	/**
	 * Non-null means the bar was hidden and must be restored on exit; the capture-UI-loaded
	 * callback also skips a second hide while it is set.
	 */
	Handle m_HideCaptureBarHandle;
	/**
	 * Set when entering a flavor fails because its UI component is missing; consumed by the
	 * components-initialized callback and cleared by exitPanoramaPlus.
	 */
	boolean m_Retry;
	/**
	 * Set when hideCaptureUI finds no capture bar; cleared by the capture-UI-loaded callback after
	 * it retries.
	 */
	boolean m_RetryHideCaptureBar;

	private PanoramaUI2 m_PanoramaUI;
	private PanoramaPlusUI m_PanoramaPlusUI;

	/**
	 * Static, so when initialize switches it to PanoramaPlus, every later instance and every
	 * reset-to-default uses that value.
	 */
	public static PanoramaType defaultPanoramaType = PanoramaType.SweepPanorama;

	static {
		Settings.addPrivateKey("panorama-type");
	}

	public PanoramaCaptureMode(HTCCamera camera) {
		this(camera, null);
	}

	public PanoramaCaptureMode(HTCCamera camera, String settingsName) {
		super("Panorama Mode", camera, settingsName);
		initialize(camera);
	}

	/**
	 * Used by clone; initialize runs again, so the copy registers its own camera callbacks and
	 * loads the type from its own settings.
	 */
	public PanoramaCaptureMode(PanoramaCaptureMode captureMode, String settingsName) {
		super(captureMode, settingsName);
		initialize(getCameraActivity());
	}

	@Override
	public PanoramaCaptureMode clone(String settingsName) {
		return new PanoramaCaptureMode(this, settingsName);
	}

	@Override
	public String getDescription() {
		return getCameraActivity().getString(R.string.default_capture_mode_panorama_description);
	}

	@Override
	public String getDisplayName() {
		return getCameraActivity().getString(R.string.default_capture_mode_panorama);
	}

	@Override
	public int getImageResourceId(ImageUsage usage) {
		switch (usage) {
			case CAMERA_MENU:
			case CAROUSEL_MENU:
				return R.drawable.ic_menu_pano_mode_n;
			case BANNER_BACKGROUND:
				return R.drawable.widget_bg_panorama;
			case BANNER_ICON:
				return R.drawable.widget_ic_panorama;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Looks the capture bar up again on each call; if it is absent, the hide is deferred to the
	 * capture-UI-loaded callback.
	 */
	final void hideCaptureUI() {
		m_CaptureBar = getCameraActivity().getComponentManager().getComponent(ICaptureBar.class);
		if (m_CaptureBar != null) {
			m_HideCaptureBarHandle = m_CaptureBar.setCaptureBarVisibility(false);
		}
		else {
			m_RetryHideCaptureBar = true;
		}
	}

	/**
	 * Disables flash and video, enables 3D preview rendering, then sets the type twice: first to
	 * the default, then to the saved custom setting, which falls back to that default.
	 */
	private void initialize(HTCCamera camera) {
		super.isFlashSupported.setValue(propertyOwnerKey, false);
		super.isVideoModeSupported.setValue(propertyOwnerKey, false);
		super.use3DPreviewRendering.setValue(propertyOwnerKey, true);

		// Changes the default only when sweep panorama is unsupported and Panorama Plus is
		// supported.
		if (false == FeatureConfig.isPanoramaSupported() && FeatureConfig.supportPanoramaPlus()) {
			defaultPanoramaType = PanoramaType.PanoramaPlus;
		}
		this.panoramaType.setValue(propertyOwnerKey, defaultPanoramaType);

		PanoramaType customPanoramaType = getCustomSettings().getEnum("panorama-type", PanoramaType.class, defaultPanoramaType);
		this.panoramaType.setValue(propertyOwnerKey, customPanoramaType);

		camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
				// Enters with flags 0, e.g. switchModeBeforeEnter(true) followed by the UI enter
				// call with 0.
				if (e.newValue && m_Retry) { // retry to enter mode later
					if (panoramaType.getValue() == PanoramaType.PanoramaPlus) {
						enterPanoramaPlus(0);
					}
					else if (panoramaType.getValue() == PanoramaType.SweepPanorama) {
						enterSweepPanorama(0);
					}
					m_Retry = false;
				}
			}
		});

		camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
				// The handle check prevents hiding twice if the bar was hidden in the meantime.
				if (e.newValue && m_RetryHideCaptureBar) {
					if (m_HideCaptureBarHandle == null) {
						hideCaptureUI();
					}
					m_RetryHideCaptureBar = false;
				}
			}
		});

		camera.isResettingToDefault.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e) {
				// On reset, the current flavor is exited and the default is stored, but enterMode
				// false means no flavor is entered.
				if (e.newValue) {
					setPanoramaType(defaultPanoramaType, false);
				}
			}
		});

	}

	public void setPanoramaType(PanoramaType panoramaType) {
		setPanoramaType(panoramaType, true);
	}

	/**
	 * Does nothing when the type is unchanged. Otherwise it stops a running or starting preview,
	 * exits the old flavor with flag 1, and stores the new type in the property and in custom
	 * settings. Unless enterMode is false, it then enters the new flavor with flag 1 and restarts
	 * the preview. With enterMode false the preview stays stopped.
	 */
	public void setPanoramaType(PanoramaType panoramaType, boolean enterMode) {
		if (this.panoramaType.getValue() != panoramaType) {
			HTCCamera cameraActivity = getCameraActivity();
			boolean isPreviewStartedOrStarting = cameraActivity.isPreviewStarting.getValue() || cameraActivity.isPreviewStarted.getValue();
			if (isPreviewStartedOrStarting) {
				cameraActivity.stopPreview(); // stop preview if preview is running
			}

			// we need to exit current panorama mode before we enter into new panorama mode.
			switch (this.panoramaType.getValue()) {
				case PanoramaPlus:
					exitPanoramaPlus(1);
					break;
				case SweepPanorama:
					exitSweepPanorama(1);
					break;
				default:
					break;
			}
			this.panoramaType.setValue(propertyOwnerKey, panoramaType);
			getCustomSettings().set("panorama-type", panoramaType);

			if (false == enterMode) { // skip enterting panorama mode
				LOG.V(TAG, "setPanoramaType() - Reset to default, skip enterting");
				return;
			}

			// we need to enter new panorama mode.
			switch (panoramaType) {
				case PanoramaPlus:
					enterPanoramaPlus(1);
					break;
				case SweepPanorama:
					enterSweepPanorama(1);
					break;
				default:
					break;
			}

			if (isPreviewStartedOrStarting) {
				LOG.W(TAG, "setPanoramaType() - Restart preview");
				cameraActivity.startPreview(null);
			}
		}
	}

	@Override
	protected CameraSettings onCreateCustomSettings(String suggestedSettingsName) {
		CameraSettings settings;
		// Uses the settings name "panorama" when none is suggested, and forces the photo size mode
		// to Wide.
		settings = new CameraSettings(getCameraActivity(), (null == suggestedSettingsName) ? "panorama" : suggestedSettingsName);
		settings.setProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE, PhotoSizeMode.Wide);
		return settings;
	}

	@Override
	protected boolean onEnter(CaptureMode previousCaptureMode, int flags) {
		if (this.panoramaType.getValue() == PanoramaType.PanoramaPlus) {
			enterPanoramaPlus(flags);
		}
		else if (this.panoramaType.getValue() == PanoramaType.SweepPanorama) {
			enterSweepPanorama(flags);
		}
		hideCaptureUI();
		return true;
	}

	@Override
	protected void onExit(CaptureMode nextCaptureMode, int flags) {
		if (this.panoramaType.getValue() == PanoramaType.PanoramaPlus) {
			exitPanoramaPlus(flags);
		}
		else if (this.panoramaType.getValue() == PanoramaType.SweepPanorama) {
			exitSweepPanorama(flags);
		}
		// Restores only if a hide succeeded, and clears the handle so the next entry can hide
		// again.
		if (m_HideCaptureBarHandle != null) {
			m_CaptureBar.restoreCaptureBarVisibility(m_HideCaptureBarHandle, 1);
			m_HideCaptureBarHandle = null;
		}
	}

	/**
	 * Only bit 1 of flags matters. With flags 0 it calls switchModeBeforeEnter(true) and
	 * enterPanoramaMode(0); with flags 1 it calls switchModeBeforeEnter(false) and
	 * enterPanoramaMode(1).
	 */
	final void enterSweepPanorama(int flags) {
		if (linkToSweepPanorama()) {
			switchModeBeforeEnter((flags & 1) == 0);
			m_PanoramaUI.enterPanoramaMode((flags & 1) != 0 ? 1 : 0);
		}
		else {
			m_Retry = true;
			LOG.E(TAG, "enterSweepPanorama() - Panorama UI is null, enter mode later");
		}
	}

	/**
	 * Uses the same bit-1 rule as enterSweepPanorama and defers through m_Retry when the Panorama
	 * Plus UI is missing.
	 */
	final void enterPanoramaPlus(int flags) {
		if (linkToPanoramaPlus()) {
			switchModeBeforeEnter((flags & 1) == 0);
			m_PanoramaPlusUI.enter((flags & 1) != 0 ? 1 : 0);
		}
		else {
			m_Retry = true;
			LOG.E(TAG, "enterPanoramaPlus() - Panorama Plus UI is null, enter mode later");
		}
	}

	private void exitSweepPanorama(int flags) {
		if (m_PanoramaUI != null) {
			m_PanoramaUI.exitPanoramaMode(((flags & 1) != 0) ? 1 : 0);
		}
		else {
			LOG.E(TAG, "exitSweepPanorama() - Panorama UI is null");
		}
	}

	/**
	 * Translates the caller's flags: bit 1 passes through as 1, and bit 2 becomes 0x10000, so
	 * flags 3 gives exitFlags 0x10001.
	 */
	private void exitPanoramaPlus(int flags) {
		if (m_PanoramaPlusUI != null) {
			int exitFlags = 0;
			if ((flags & 1) != 0) {
				exitFlags |= 1;
			}
			if ((flags & 2) != 0) {
				exitFlags |= 0x10000;
			}
			m_PanoramaPlusUI.exit(exitFlags);
		}
		else {
			// Drops any pending deferred entry, so the components-initialized callback will not
			// enter later.
			m_Retry = false;
			LOG.E(TAG, "exitPanoramaPlus() - Panorama Plus UI is null");
		}
	}

	/**
	 * After a successful lookup the cached reference is reused; a failed lookup leaves the field
	 * null, so the next call tries again.
	 */
	private boolean linkToSweepPanorama()
	{
		boolean succeeded = true;
		if (m_PanoramaUI == null) {
			m_PanoramaUI = (PanoramaUI2) getCameraActivity().getComponentManager().getComponent("Panorama UI2");
			succeeded = m_PanoramaUI != null;
		}
		return succeeded;
	}

	private boolean linkToPanoramaPlus() {
		boolean succeeded = true;
		if (m_PanoramaPlusUI == null) {
			m_PanoramaPlusUI = getCameraActivity().getComponentManager().getComponent(PanoramaPlusUI.class);
			succeeded = m_PanoramaPlusUI != null;
		}
		return succeeded;
	}

	private void switchModeBeforeEnter(boolean isNormalMode) {
		getCameraActivity().switchMode(CameraType.Main, CameraMode.Photo, isNormalMode); // make sure main camera in photo mode is active before we start a mode
	}
}
