/*
 * Turns normalized image settings (brightness, contrast, saturation and sharpness from -1 to 1,
 * plus ISO and white balance strings) into parameters on the camera thread's controller, and also
 * on the secondary controller when dual camera is enabled. Public entry points called off the
 * dependency thread re-post themselves with invokeAsync, so their work runs on that thread.
 * Auto-exposure and auto-white-balance locks are counted by handle lists: the first lock sets the
 * property and the camera lock, and the last unlock clears both and replays the saved value.
 * Handlers for camera open, camera type switch, reset to default, manual capture and UFocus drop
 * locks or raise m_NeedToSetParams, which the post-preview parameter event consumes by replaying
 * the current settings.
 */
package com.htc.camera.component;

import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraController;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.Handle;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.Range;
import com.htc.camera.SessionHandle;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.debug.Debugger;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting values are kept in inherited properties (brightness, contrast, iso, saturation,
 * sharpness, whiteBalance), each written with propertyOwnerKey, while this class keeps lock
 * bookkeeping and links to other components.
 */
final class ImageSettingsController extends IImageSettingsController
{


	// Private fields
	private final ArrayList<Handle> m_AecLockHandles = new ArrayList<>();
	/**
	 * Open lock handles for white balance, mirroring m_AecLockHandles for exposure; the list size
	 * is the lock count, so the size reaching 1 means first lock and reaching 0 means last unlock.
	 */
	private final ArrayList<Handle> m_AwbLockHandles = new ArrayList<>();
	/**
	 * Found in initializeOverride or later through component monitoring, and may stay null; every
	 * sync to the secondary camera checks it first.
	 */
	private IDualCameraController m_DualCameraController;
	/**
	 * Raised by camera open and by a main/non-main camera switch, cleared by the post-preview
	 * parameter handler after it replays the settings.
	 */
	boolean m_NeedToSetParams;
	/**
	 * Null until the ComponentGetCallback in onBoundToOwner fires, so every manual capture check
	 * tests for null first.
	 */
	IManualCaptureController m_ManualCaptureController;
	/**
	 * True only when the config file lists more than one front camera ISO value; otherwise the
	 * front camera always gets the default of pref_camera_iso_2nd.
	 */
	boolean m_SupportFrontCameraISO;
	
	/**
	 * Set either directly in initializeOverride or in onMonitoredComponentAdded; both paths
	 * register the same listener that drops AE locks when UFocus becomes active.
	 */
	private IUFocusController m_UFocusController;


	// Constructor
	ImageSettingsController(CameraThread cameraThread)
	{
		super("Image Settings Controller", true, cameraThread.getCameraActivity(), cameraThread, false);
		this.initialize();
	}


	// [Internal] [Method] Apply given image settings
	@Override
	public void applyImageSettings(ImageSettings settings, boolean forceSettingsImmediate)
	{
		// check data
		if(settings == null)
		{
			// Null settings are only logged; no property or camera parameter changes.
			LOG.E(TAG, "applyImageSettings() - No image settings");
			return;
		}

		// call from another thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "applyImageSettings() - Called from another thread");
			// The deferred call receives a new ImageSettings built from the argument rather than
			// the caller's object.
			final ImageSettings settingsCopy = new ImageSettings(settings);
			final boolean forceSettingsImmediateCopy = forceSettingsImmediate;
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					applyImageSettings(settingsCopy, forceSettingsImmediateCopy);
				}
			});
			// Returns before the work is done; the settings are applied later on the dependency
			// thread and the caller gets no result.
			return;
		}

		// manual capture
		if(this.m_ManualCaptureController != null)
		{
			// While manual capture is enabled, the incoming settings are thrown away and replaced
			// by defaults, so the manual values are not overwritten by saved ones.
			if(this.m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
			{
				LOG.W(TAG, "applyImageSettings() - Manual capture is enabled, ignore image settings");
				settings = ImageSettings.getDefaultSettings(this.getCameraActivity(), 2147483614);
			}
		}
		
		// set image settings
		if(settings.brightness != null)
			this.setBrightness(settings.brightness, false);
		// Null fields leave that setting as it is; each setter runs with forceSettingImmediate
		// false, so these calls only stage values and the single flush, if any, happens below.
		if(settings.contrast != null)
			this.setContrast(settings.contrast, false);
		// ISO is picked by camera type; for example, on a front camera with isoFront "400" but
		// front ISO unsupported, the default of pref_camera_iso_2nd is written instead of "400".
		if(settings.isoMain != null && this.getCameraType().isMainCamera())
			this.setIso(settings.isoMain, false);
		else if(settings.isoFront != null && this.getCameraType().isFrontCamera()){
			if(this.m_SupportFrontCameraISO)
				this.setIso(settings.isoFront, false);
			else
				this.setIso((String) getSettings().getDefaultValue("pref_camera_iso_2nd"), false);
		}
		if(settings.saturation != null)
			this.setSaturation(settings.saturation, false);
		if(settings.sharpness != null)
			this.setSharpness(settings.sharpness, false);
		// Same pattern as ISO; a white balance value for the other camera type is ignored.
		if(settings.whiteBalanceMain != null && this.getCameraType().isMainCamera())
			this.setWhiteBalance(settings.whiteBalanceMain, false);
		else if(settings.whiteBalanceFront != null && this.getCameraType().isFrontCamera())
			this.setWhiteBalance(settings.whiteBalanceFront, false);
		// The controller may be null when no camera is open; then lock flags and the flush are
		// skipped, but the setters have still saved the values in the properties.
		CameraController cameraController = this.getCameraThread().getCameraController();
		
		// apply AE-lock and AWB-lock
		if(cameraController != null)
		{
			// Lock flags are written again each time so the staged parameters carry the lock state
			// held in the properties.
			cameraController.setAutoExposureLock(this.isAutoExposureLocked.getValue());
			cameraController.setAutoWhiteBalanceLock(this.isAutoWhiteBalanceLocked.getValue());
		}

		// apply parameters
		if(forceSettingsImmediate && cameraController != null)
		{
			try
			{
				// One flush for all staged values on the primary camera, then the secondary camera
				// if dual camera is enabled.
				cameraController.doSetCameraParameters();

				// sync to secondary camera
				if(this.m_DualCameraController != null)
				{
					if(this.m_DualCameraController.isDualCameraEnabled.getValue())
					{
						CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
						if(cameraController2 != null)
						{
							cameraController2.doSetCameraParameters();
						}
					}
				}
			}
			catch(Throwable ex)
			{
				// A failure in either flush is only logged; if the primary flush throws, the
				// secondary one is not attempted.
				LOG.E(TAG, "applyImageSettings() - Cannot apply image settings", ex);
			}
		}
	}


	// Apply current image settings
	final void applyImageSettings(boolean forceSettingsImmediate)
	{
		// Builds an ImageSettings from the current property values so the post-preview handler can
		// replay them through the same path as external settings.
		ImageSettings settings = new ImageSettings(this.getCameraActivity());
		settings.brightness = this.brightness.getValue();
		settings.contrast = this.contrast.getValue();
		// The ISO goes in the slot matching the current camera type, so the matching branch in
		// applyImageSettings picks it up.
		if(this.getCameraThread().cameraType.getValue().isFrontCamera())
			settings.isoFront = this.iso.getValue();
		else
			settings.isoMain = this.iso.getValue();
		settings.saturation = this.saturation.getValue();
		settings.sharpness = this.sharpness.getValue();
		// Both white balance slots get the current value, so whichever camera type is active
		// applies it.
		settings.whiteBalanceFront = this.whiteBalance.getValue();
		settings.whiteBalanceMain = this.whiteBalance.getValue();
		this.applyImageSettings(settings, forceSettingsImmediate);
	}


	// [Override] [Method] Deinitialize self
	@Override
	protected void deinitializeOverride()
	{
		// destroy all properties
		Property.destroyAllProperties(this);

		// call super
		super.deinitializeOverride();
	}


	// Make sure normalized value is valid.
	private float ensureNormalizedValue(float value)
	{
		// Clamps to -1..1, for example 1.7 becomes 1.0; NaN fails both comparisons and is returned
		// unchanged.
		if(value < -1.0f)
			return -1.0f;
		if(value > 1.0f)
			return 1.0f;
		return value;
	}


	// [Override] [Method] Initialize self
	@Override
	protected void initializeOverride()
	{
		// call super
		super.initializeOverride();

		// find UFocus component
		this.m_UFocusController = this.getComponent(IUFocusController.class);
		// UFocus may not exist yet; monitoring then hands it to onMonitoredComponentAdded, which
		// registers the same listener and checks the current state.
		if(this.m_UFocusController == null)
			this.startMonitoringComponent(IUFocusController.class);
		else
		{
			this.m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
				{
					// Only the change to active matters; all AE locks are dropped and flushed at
					// once, matching the refusal in lockAutoExposure for the dual lens type.
					if(e.newValue)
					{
						LOG.V(TAG, "Unlock all AE locks for UFocus");
						unlockAutoExposure(true);
					}
				}
			});
		}
		
		List<String> frontCameraIsoValues = CameraConfigFileReader.getSupportedIsoValues(CameraType.Front);
		// A null list or a single value means front ISO is treated as unsupported.
		this.m_SupportFrontCameraISO = (frontCameraIsoValues == null)? false : frontCameraIsoValues.size() > 1;
		
		final CameraThread cameraThread = this.getCameraThread();
		
		cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Event<EventArgs> event, Object source, EventArgs parameter) {
				// After a camera opens, the flag makes the next post-preview event replay
				// settings; locks are dropped with staging only, and holders of old handles will
				// get "Invalid handle" when they unlock.
				m_NeedToSetParams = true;
				unlockAutoExposure(false);
				unlockAutoWhiteBalance(false);
			}
		});

		cameraThread.preparingParamsAfterPreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
		{
			@Override
			public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object source, CameraParamsSetupEventArgs parameter)
			{
				// The flag is cleared before applying, so the replay happens once per open or type
				// switch.
				if(m_NeedToSetParams)
				{
					LOG.V(TAG, "Set parameters");
					m_NeedToSetParams = false;
					applyImageSettings(false);
					// applyImageSettings(false) only staged the values, so the event arguments are
					// told that parameters changed.
					parameter.notifyParameterChanged();
				}
			}
		});
		
		// The listener is registered from the activity's own thread, and the unlock it triggers is
		// posted back to this component with invokeAsync.
		this.getCameraActivity().invokeAsync(new Runnable() {
			@Override
			public void run() {
				getCameraActivity().isResettingToDefault.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>() 
				{
					@Override
					public void onPropertyChanged(Property<Boolean> source, PropertyChangedEventArgs<Boolean> e) 
					{
						// Only the start of a reset (new value true) drops the locks.
						if (e.newValue)
						{
							invokeAsync(new Runnable()
							{	
								@Override
								public void run() 
								{
									unlockAutoExposure(false);
									unlockAutoWhiteBalance(false);
								}
							});
						}
					}
				});
			}
		});
		
		cameraThread.cameraType.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<CameraType>()
		{
			@Override
			public void onPropertyChanged(Property<CameraType> source, PropertyChangedEventArgs<CameraType> e)
			{
				// Only a change between main and non-main matters; a switch between two cameras
				// with the same isMainCamera() result does nothing.
				if (e.oldValue.isMainCamera() != e.newValue.isMainCamera())
				{
					// White balance is reloaded from the per-camera saved setting only when
					// separate white balance settings are configured.
					if (FeatureConfig.useSeparateWhiteBalanceSettings())
					{
						String newWb = getSettings().getProperty(e.newValue.isMainCamera()?CameraSettings.PROPERTY_MAIN_WHITE_BALANCE:CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
						setWhiteBalance(newWb, false);
						m_NeedToSetParams = true;
					}
					{
						// ISO is reloaded on every such switch; switching to the front camera
						// without front ISO support gives the default of pref_camera_iso_2nd
						// whatever the saved front value is.
						String newIso = (m_SupportFrontCameraISO || e.newValue.isMainCamera())? getSettings().getProperty(e.newValue.isMainCamera()?CameraSettings.PROPERTY_MAIN_ISO:CameraSettings.PROPERTY_FRONT_ISO) : (String) getSettings().getDefaultValue("pref_camera_iso_2nd");
						setIso(newIso, false);
						// Staged only; the next post-preview event replays the settings to the
						// camera.
						m_NeedToSetParams = true;
					}
				}
			}
		});

		// Looked up among camera thread components; if absent, monitoring fills it in
		// onMonitoredComponentAdded.
		this.m_DualCameraController = this.getCameraThreadComponent(IDualCameraController.class);
		if(this.m_DualCameraController == null)
			this.startMonitoringComponent(IDualCameraController.class);
	}


	// [Internal] [Method] Lock auto exposure adjustment
	@Override
	public Handle lockAutoExposure(String name)
	{
		// check parameter
		if(name == null)
		{
			// A null name returns a null handle and locks nothing.
			Debugger.printArgumentNullLog("name");
			return null;
		}

		// create handle
		final SessionHandle handle = new SessionHandle(name);
		LOG.V(TAG, "lockAutoExposure() - Create handle : ", handle);

		// lock
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "lockAutoExposure() - Called from another thread");
			final SessionHandle handleCopy = handle;
			// The handle is returned at once even when the lock is posted, so the lock may not be
			// in effect yet, and if the private checks refuse it the handle is never recorded and
			// unlocking it logs "Invalid handle".
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					lockAutoExposure(handleCopy);
				}
			});
		}
		else
			this.lockAutoExposure(handle);

		// complete
		return handle;
	}


	// Lock auto-exposure.
	private void lockAutoExposure(Handle handle)
	{
		// check state
		LOG.V(TAG, "lockAutoExposure() - Handle : ", handle);
		// When the component is not running, the handle is not added and the lock count does not
		// change.
		if(!this.isRunning())
		{
			LOG.E(TAG, "lockAutoExposure() - Component is not running");
			return;
		}

		if(this.m_ManualCaptureController != null)
		{
			// Locks are refused while manual capture is enabled; the manual capture listener also
			// drops existing ones.
			if(this.m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
			{
				LOG.W(TAG, "lockAutoExposure() - Manual capture is enabled");
				return;
			}
		}
		
		if(this.m_UFocusController != null)
		{
			// Refused when UFocus is active with the dual lens type.
			if(this.m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE) && 
					this.m_UFocusController.getProperty(IUFocusController.PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens)
			{
				LOG.W(TAG, "lockAutoExposure() - Don't support lock feature in Duo camera mode");
				return;
			}
		}

		// add handle
		this.m_AecLockHandles.add(handle);
		LOG.V(TAG, "lockAutoExposure() - Handle count : ", this.m_AecLockHandles.size());

		// first lock
		if(this.m_AecLockHandles.size() == 1)
		{
			// Only the first handle changes state; for example two locks give a list of size 2,
			// and one unlock leaves size 1 with exposure still locked.
			this.isAutoExposureLocked.setValue(this.propertyOwnerKey, true);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null) {
				cameraController.setAutoExposureLock(true);
				// Flushed at once so the lock takes effect immediately instead of waiting for the
				// next parameter write.
				cameraController.doSetCameraParameters();
			}
		}
	}


	// [Internal] [Method] Lock auto white balance adjustment
	@Override
	public Handle lockAutoWhiteBalance(String name)
	{
		// check parameter
		if(name == null)
		{
			// A null name returns a null handle and locks nothing.
			Debugger.printArgumentNullLog("name");
			return null;
		}

		// create handle
		final SessionHandle handle = new SessionHandle(name);
		LOG.V(TAG, "lockAutoWhiteBalance() - Create handle : ", handle);

		// lock
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "lockAutoWhiteBalance() - Called from another thread");
			final SessionHandle handleCopy = handle;
			// As with exposure, the handle is returned before a posted lock runs and may never be
			// recorded if the private checks refuse it.
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					lockAutoWhiteBalance(handleCopy);
				}
			});
		}
		else
			this.lockAutoWhiteBalance(handle);

		// complete
		return handle;
	}


	// Lock auto white balance.
	private void lockAutoWhiteBalance(Handle handle)
	{
		// check state
		LOG.V(TAG, "lockAutoWhiteBalance() - Handle : ", handle);
		// When the component is not running, the handle is not added.
		if(!this.isRunning())
		{
			LOG.E(TAG, "lockAutoWhiteBalance() - Component is not running");
			return;
		}

		if(this.m_ManualCaptureController != null)
		{
			// Refused while manual capture is enabled; unlike exposure, there is no UFocus check
			// for white balance.
			if(this.m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
			{
				LOG.W(TAG, "lockAutoWhiteBalance() - Manual capture is enabled");
				return;
			}
		}
		
		// add handle
		this.m_AwbLockHandles.add(handle);
		LOG.V(TAG, "lockAutoWhiteBalance() - Handle count : ", this.m_AwbLockHandles.size());

		// first lock
		if(this.m_AwbLockHandles.size() == 1)
		{
			// Only the first handle sets the property and flushes the camera lock; later ones only
			// grow the list.
			this.isAutoWhiteBalanceLocked.setValue(this.propertyOwnerKey, true);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null){
				cameraController.setAutoWhiteBalanceLock(true);
				//set parameters to Camera.
				cameraController.doSetCameraParameters();
			}
		}
	}


	// Map to actual image setting value.
	private int mapToActualImageSettingValue(float value, Range<Integer> valueRange, int defaultValue)
	{
		// A null range returns defaultValue unchanged.
		if(valueRange == null)
			LOG.E(TAG, "mapToActualImageSettingValue() - No value range, use default value");
		else
		{
			value = this.ensureNormalizedValue(value);
			// Negative values interpolate from minimum to default and non-negative ones from
			// default to maximum, with +0.5 then truncation; for range -6..6 and default 0, -0.5
			// gives -6 + (int)3.5 = -3, 0.5 gives (int)3.5 = 3, and -1 gives -6.
			if(value < 0)
				defaultValue = valueRange.minimum + (int)((defaultValue - valueRange.minimum) * (value + 1.0f) + 0.5f);
			else
				defaultValue += (int)((valueRange.maximum - defaultValue) * value + 0.5f);
		}
		return defaultValue;
	}


	// [Override] [Method] Called when bound to component owner
	@Override
	protected void onBoundToOwner(ComponentHost owner)
	{
		// call super
		super.onBoundToOwner(owner);

		// get ManualCaptureController component
		this.getComponent(IManualCaptureController.class, new ComponentGetCallback<IManualCaptureController>()
		{
			@Override
			public void onComponentGot(IManualCaptureController component, Object token)
			{
				// If manual capture is already on when the component is found, AE locks are
				// dropped at once; the listener handles later enables, while AWB locks are left
				// alone.
				m_ManualCaptureController = component;
				if(m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
					unlockAutoExposure(true);
				m_ManualCaptureController.addPropertyChangedCallback(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED, new PropertyChangedListener<Boolean>()
				{
					@Override
					public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
					{
						if(e.newValue)
							unlockAutoExposure(true);
					}
				});
			}
		});
	}


	// [Override] [Method] Called when monitored component get added
	@Override
	protected void onMonitoredComponentAdded(Component component)
	{
		// call super
		super.onMonitoredComponentAdded(component);

		// dual camera controller
		if(component instanceof IDualCameraController)
		{
			// The first controller found is kept, and monitoring stops after any dual camera
			// component arrives.
			if(this.m_DualCameraController == null)
				this.m_DualCameraController = (IDualCameraController)component;
			this.stopMonitoringComponent(IDualCameraController.class);
		}
		// UFocus controller
		else if(component instanceof IUFocusController)
		{
			// set controller
			this.m_UFocusController = (IUFocusController)component;

			// listen property change
			this.m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Object source, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
				{
					if(e.newValue)
					{
						LOG.V(TAG, "Unlock all AE locks for UFocus");
						unlockAutoExposure(true);
					}
				}
			});

			// apply current state
			if(this.m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE))
			{
				LOG.V(TAG, "Unlock all AE locks for UFocus");
				this.unlockAutoExposure(true);
			}

			// stop monitoring UFocus controller
			this.stopMonitoringComponent(IUFocusController.class);
		}
	}


	// Setting brightness.
	private void setBrightness(float value, boolean forceSettingImmediate)
	{
		// Brightness is written as exposure compensation, mapped through each controller's own
		// range and default.
		LOG.V(TAG, "setBrightness(", value, ")");
		value = this.ensureNormalizedValue(value);

		// check state
		if(!this.isAutoExposureLocked.getValue())
		{
			// With AE locked, no camera parameter is written but the value is still saved below,
			// so the last unlock replays it.
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null)
			{
				int actualValue = this.mapToActualImageSettingValue(value, cameraController.getBrightnessRange(), cameraController.getDefaultBrightness());
				try
				{
					cameraController.setExposureCompensation(actualValue);
					
					if(forceSettingImmediate)
						cameraController.doSetCameraParameters();
					
					if(this.m_DualCameraController != null)
					{
						if(this.m_DualCameraController.isDualCameraEnabled.getValue())
						{
							CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
							if(cameraController2 != null)
							{
								// Remapped with the secondary controller's own range and default,
								// since a normalized value can give a different integer there.
								actualValue = this.mapToActualImageSettingValue(value, cameraController2.getBrightnessRange(), cameraController2.getDefaultBrightness());
								cameraController2.setExposureCompensation(actualValue);
								if(forceSettingImmediate)
									cameraController2.doSetCameraParameters();
							}
							else
							{
								LOG.W(TAG, "setBrightness() - Secondary camera controller is null");
							}
						}
					}
					else
					{
						LOG.W(TAG, "setBrightness() - Dual camera controller is null");
					}
				}
				catch(Throwable ex)
				{
					// Any failure is logged and the value is still saved in the property.
					LOG.E(TAG, "setBrightness() - Cannot set brightness", ex);
				}
			}
		}
		else
			LOG.W(TAG, "setBrightness() - AEC is locked");

		// save value
		this.brightness.setValue(this.propertyOwnerKey, value);
	}


	// Setting contrast.
	private void setContrast(float value, boolean forceSettingImmediate)
	{
		LOG.V(TAG, "setContrast(", value, ")");
		value = this.ensureNormalizedValue(value);

		// set value
		CameraController cameraController = this.getCameraThread().getCameraController();
		if(cameraController != null)
		{
			// Contrast has no lock check; it is always written when a controller exists.
			int actualValue = this.mapToActualImageSettingValue(value, cameraController.getContrastRange(), cameraController.getDefaultContrast());
			try
			{
				cameraController.setCameraParameter("contrast", actualValue);
				
				if(forceSettingImmediate)
					cameraController.doSetCameraParameters();
				
				if(this.m_DualCameraController != null)
				{
					if(this.m_DualCameraController.isDualCameraEnabled.getValue())
					{
						CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
						if(cameraController2 != null)
						{
							actualValue = this.mapToActualImageSettingValue(value, cameraController2.getContrastRange(), cameraController2.getDefaultContrast());
							cameraController2.setCameraParameter("contrast", actualValue);
							
							if(forceSettingImmediate)
								cameraController2.doSetCameraParameters();
						}
						else
						{
							LOG.W(TAG, "setContrast() - Secondary camera controller is null");
						}
					}
				}
				else
				{
					LOG.W(TAG, "setContrast() - Dual camera controller is null");
				}
			}
			catch(Throwable ex)
			{
				LOG.E(TAG, "setContrast() - Cannot set contrast", ex);
			}
		}

		// save value
		this.contrast.setValue(this.propertyOwnerKey, value);
	}


	// Set ISO value.
	final void setIso(String value, boolean forceSettingImmediate)
	{
		// A null value becomes "auto".
		LOG.V(TAG, "setIsoInternal(", value, ")");
		if(value == null)
			value = "auto";
		// set value
		CameraController cameraController = this.getCameraThread().getCameraController();
		// ISO is written to the primary controller only, never to the secondary camera.
		if(cameraController != null)
		{
			if(DisplayDevice.isMTKPlatform()){
				try
				{
					// On this platform branch the "ISO" prefix is removed, for example "ISO800"
					// becomes "800" under the key "iso-speed", and the stripped value is also what
					// gets saved.
					if(value.startsWith("ISO")){
						value = value.substring(3);
					}
					cameraController.setCameraParameter("iso-speed", value);
					
					if(forceSettingImmediate)
						cameraController.doSetCameraParameters();
				}
				catch(Throwable ex)
				{
					LOG.E(TAG, "setIsoInternal() - Cannot set brightness", ex);
				}
			} else{
				try
				{
					// Other platforms take the value unchanged under the key "iso".
					cameraController.setCameraParameter("iso", value);
					
					if(forceSettingImmediate)
						cameraController.doSetCameraParameters();
				}
				catch(Throwable ex)
				{
					LOG.E(TAG, "setIsoInternal() - Cannot set brightness", ex);
				}	
			}
		}

		// save value
		this.iso.setValue(this.propertyOwnerKey, value);
	}


	// Set saturation value.
	private void setSaturation(float value, boolean forceSettingImmediate)
	{
		LOG.V(TAG, "setSaturation(", value, ")");
		value = this.ensureNormalizedValue(value);

		// set value
		CameraController cameraController = this.getCameraThread().getCameraController();
		if(cameraController != null)
		{
			Range<Integer> range = cameraController.getSaturationRange();
			// A range of exactly 0..0 marks saturation unsupported; the mapped value, which is
			// then 0, is still written.
			if(range != null && range.maximum == 0 && range.minimum == 0){
				this.isSaturationSupported.setValue(propertyOwnerKey, false);
			}
			int actualValue = mapToActualImageSettingValue(value, range, cameraController.getDefaultSaturation());
			try
			{
				cameraController.setCameraParameter("saturation", actualValue);
				
				if(forceSettingImmediate)
					cameraController.doSetCameraParameters();
				
				if(this.m_DualCameraController != null)
				{
					if(this.m_DualCameraController.isDualCameraEnabled.getValue())
					{
						CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
						if(cameraController2 != null)
						{
							actualValue = this.mapToActualImageSettingValue(value, cameraController2.getSaturationRange(), cameraController2.getDefaultSaturation());
							cameraController2.setCameraParameter("saturation", actualValue);
							if(forceSettingImmediate)
								cameraController2.doSetCameraParameters();
						}
						else
						{
							LOG.W(TAG, "setSaturation() - Secondary camera controller is null");
						}
					}
				}
				else
				{
					LOG.W(TAG, "setSaturation() - Dual camera controller is null");
				}
			}
			catch(Throwable ex)
			{
				LOG.E(TAG, "setSaturation() - Cannot set saturation", ex);
			}
		}

		// save value
		this.saturation.setValue(this.propertyOwnerKey, value);
	}


	// Set sharpness value.
	private void setSharpness(float value, boolean forceSettingImmediate)
	{
		LOG.V(TAG, "setSharpness(", value, ")");
		value = this.ensureNormalizedValue(value);

		// set value
		CameraController cameraController = this.getCameraThread().getCameraController();
		if(cameraController != null)
		{
			// Same staging and secondary sync as contrast, using the sharpness range and default.
			int actualValue = this.mapToActualImageSettingValue(value, cameraController.getSharpnessRange(), cameraController.getDefaultSharpness());
			try
			{
				cameraController.setCameraParameter("sharpness", actualValue);
				
				if(forceSettingImmediate)
					cameraController.doSetCameraParameters();
				
				// sync to secondary camera
				if(this.m_DualCameraController != null)
				{
					if(this.m_DualCameraController.isDualCameraEnabled.getValue())
					{
						CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
						if(cameraController2 != null)
						{
							actualValue = this.mapToActualImageSettingValue(value, cameraController2.getSharpnessRange(), cameraController2.getDefaultSharpness());
							cameraController2.setCameraParameter("sharpness", actualValue);
							if(forceSettingImmediate)
								cameraController2.doSetCameraParameters();
						}
						else
						{
							LOG.W(TAG, "setSharpness() - Secondary camera controller is null");
						}
					}
				}
				else
				{
					LOG.W(TAG, "setSharpness() - Dual camera controller is null");
				}
			}
			catch(Throwable ex)
			{
				LOG.E(TAG, "setSharpness() - Cannot set saturation", ex);
			}
		}

		// save value
		this.sharpness.setValue(this.propertyOwnerKey, value);
	}


	// Set white balance.
	final void setWhiteBalance(String value, boolean forceSettingImmediate)
	{
		LOG.V(TAG, "setWhiteBalanceInternal(", value, ")");
		// A null value becomes "auto"; with AWB locked, the camera is left alone but the value is
		// saved for the unlock to replay.
		if(value == null)
			value = "auto";

		// check state
		if(!this.isAutoWhiteBalanceLocked.getValue())
		{
			// set value
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null)
			{
				try
				{
					cameraController.setWhiteBalance(value);
					
					if(forceSettingImmediate)
						cameraController.doSetCameraParameters();
					
					// sync to secondary camera
					if(this.m_DualCameraController != null)
					{
						if(this.m_DualCameraController.isDualCameraEnabled.getValue())
						{
							CameraController cameraController2 = this.m_DualCameraController.cameraController.getValue();
							if(cameraController2 != null)
							{
								cameraController2.setWhiteBalance(value);
								if(forceSettingImmediate)
									cameraController2.doSetCameraParameters();
							}
							else
							{
								LOG.W(TAG, "setWhiteBalanceInternal() - Secondary camera controller is null");
							}
						}
					}
					else
					{
						LOG.W(TAG, "setWhiteBalanceInternal() - Dual camera controller is null");
					}
				}
				catch(Throwable ex)
				{
					LOG.E(TAG, "setWhiteBalanceInternal() - Cannot set brightness", ex);
				}
			}
		}
		else
			LOG.W(TAG, "setWhiteBalanceInternal() - AWB is locked");

		// save value
		this.whiteBalance.setValue(this.propertyOwnerKey, value);
	}


	// [Internal] [Method] Unlock auto exposure adjustment
	@Override
	public void unlockAutoExposure(final Handle handle)
	{
		// check parameter
		if(handle == null)
		{
			// A null handle is ignored with a warning.
			LOG.W(TAG, "unlockAutoExposure() - Null handle");
			return;
		}
		LOG.V(TAG, "unlockAutoExposure() - Handle : ", handle);

		// call from another thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "unlockAutoExposure() - Called from another thread");
			// Posted with the same handle; nothing is returned, so the caller can't tell whether
			// the handle was known.
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					unlockAutoExposure(handle);
				}
			});
			return;
		}

		// check state
		if(!this.isRunning())
		{
			// When the component is not running, the handle stays in the list.
			LOG.E(TAG, "unlockAutoExposure() - Component is not running");
			return;
		}

		// remove handle
		if(!this.m_AecLockHandles.remove(handle))
		{
			// The handle is unknown, was already removed, or was cleared by a bulk unlock; the
			// lock count does not change.
			LOG.W(TAG, "unlockAutoExposure() - Invalid handle");
			return;
		}
		LOG.V(TAG, "unlockAutoExposure() - Handle count : ", this.m_AecLockHandles.size());

		// last unlock
		if(this.m_AecLockHandles.size() == 0)
		{
			// The property must be cleared before setBrightness, otherwise setBrightness would
			// still see the lock and skip writing the saved value.
			this.isAutoExposureLocked.setValue(this.propertyOwnerKey, false);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null)
			{
				// setBrightness with true then flushes this unlock together with the replayed
				// brightness, on the secondary camera too.
				cameraController.setAutoExposureLock(false);
			}

			// update brightness and apply parameters
			this.setBrightness(this.brightness.getValue(), true);
		}
	}


	// Unlock auto-exposure
	private void unlockAutoExposure(boolean forceSettingImmediate)
	{
		// check state
		if(this.isAutoExposureLocked.getValue())
		{
			// clear handles
			this.m_AecLockHandles.clear();

			// unlock
			this.isAutoExposureLocked.setValue(this.propertyOwnerKey, false);
			// Bulk unlock drops every handle at once and does nothing if exposure isn't locked;
			// the lock property is cleared first so setBrightness writes the saved value.
			this.setBrightness(this.brightness.getValue(), false);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null)
			{
				cameraController.setAutoExposureLock(false);
				// Flushed only when requested; callers passing false rely on a later parameter
				// write.
				if(forceSettingImmediate)
					cameraController.doSetCameraParameters();
			}
		}
	}


	// [Internal] [Method] Unlock auto white balance adjustment
	@Override
	public void unlockAutoWhiteBalance(final Handle handle)
	{
		// check parameter
		if(handle == null)
		{
			// A null handle is ignored with a warning.
			LOG.W(TAG, "unlockAutoWhiteBalance() - Null handle");
			return;
		}
		LOG.V(TAG, "unlockAutoWhiteBalance() - Handle : ", handle);

		// call from another thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "unlockAutoWhiteBalance() - Called from another thread");
			// Posted with the same handle, returning before the unlock runs.
			this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					unlockAutoWhiteBalance(handle);
				}
			});
			return;
		}

		// check state
		if(!this.isRunning())
		{
			// When the component is not running, the handle stays in the list.
			LOG.E(TAG, "unlockAutoWhiteBalance() - Component is not running");
			return;
		}

		// remove handle
		if(!this.m_AwbLockHandles.remove(handle))
		{
			// Unknown, repeated or bulk-cleared handles leave the count unchanged.
			LOG.W(TAG, "unlockAutoWhiteBalance() - Invalid handle");
			return;
		}
		LOG.V(TAG, "unlockAutoWhiteBalance() - Handle count : ", this.m_AwbLockHandles.size());

		// last unlock
		if(this.m_AwbLockHandles.size() == 0)
		{
			// Cleared before setWhiteBalance, which skips the camera while the lock property is
			// true.
			this.isAutoWhiteBalanceLocked.setValue(this.propertyOwnerKey, false);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null){
				// setWhiteBalance with true then flushes the unlock and the replayed white balance
				// together.
				cameraController.setAutoWhiteBalanceLock(false);
			}

			// update white balance and apply parameters
			this.setWhiteBalance(this.whiteBalance.getValue(), true);
		}
	}


	// Unlock auto white balance
	private void unlockAutoWhiteBalance(boolean forceSettingImmediate)
	{
		// check state
		if(this.isAutoWhiteBalanceLocked.getValue())
		{
			// clear handles
			this.m_AwbLockHandles.clear();

			// unlock
			this.isAutoWhiteBalanceLocked.setValue(this.propertyOwnerKey, false);
			// Bulk unlock clears all handles and replays the saved white balance after clearing
			// the property; it does nothing if AWB isn't locked.
			this.setWhiteBalance(this.whiteBalance.getValue(), false);
			CameraController cameraController = this.getCameraThread().getCameraController();
			if(cameraController != null)
			{
				cameraController.setAutoWhiteBalanceLock(false);
				// Flushed only when requested; the camera open and reset handlers pass false.
				if(forceSettingImmediate)
					cameraController.doSetCameraParameters();
			}
		}
	}
}
