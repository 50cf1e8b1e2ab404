package com.htc.camera.capturemode;

import com.htc.camera.CameraSettings;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusCaptureState;
import com.htc.camera.ufocus.UFocusType;

//*****************************************************************************
// <UFocusCaptureMode>
//*****************************************************************************

/**
 * Represents capture mode of UFocus camera.
 * 
 */
public class UFocusCaptureMode extends CaptureMode
{
//==========================================================================================
// Fields
//==========================================================================================
	private UFocusType			m_DefaultCaptureType = UFocusType.SingleLens;
	/**
	 * Looked up lazily from the component manager on first enter or exit and then reused, so the
	 * state callback below is registered at most once per instance.
	 */
	private IUFocusController	m_UFocusController;

//==========================================================================================
// Constructor
//==========================================================================================	
	/**
	 * Initializes a new instance of the "UFocusCaptureMode" class.
	 * 
	 * @param camera Camera activity.
	 * @param name Name of copied settins.
	 */
	public UFocusCaptureMode(HTCCamera camera, String name) 
	{
		// initialize() must run after the base constructor, because it writes ufocusType and reads
		// custom settings that the base sets up.
		super("UFocus Mode", camera, name);
		this.initialize(camera);
	}	
	/**
	 * Initializes a new instance of the "UFocusCaptureMode" class.
	 * 
	 */
	public UFocusCaptureMode(UFocusCaptureMode captureMode, String name) 
	{
		super(captureMode, name);
		// The copy constructor re-runs initialize(), so a clone gets its own event handlers
		// instead of sharing the source's, and it starts from its own stored "ufocus-type".
		this.initialize(this.getCameraActivity());
	}
	/**
	 * Initializes a new instance of the "UFocusCaptureMode" class.
	 * 
	 */
	public UFocusCaptureMode(HTCCamera camera)
	{
		// A null name makes onCreateCustomSettings fall back to the "ufocus" settings name.
		this(camera, null);
	}
	
//==========================================================================================
// Interface Implementation (protected)
//==========================================================================================	
	/**
	 * Create deep copy of this object 
	 * 
	 * @param name Name of copied settins.
	 * @return A deep copy of this object.
	 */
	@Override
	public UFocusCaptureMode clone(String name)
	{
		return new UFocusCaptureMode(this, name);
	}
	
//==========================================================================================
// Implementations
//==========================================================================================
	/**
	 * Enters capture type.
	 * 
	 * @param previousUFocusType Previous capture type
	 * @param newUFocusType Capture type.
	 * @param forceEnter Force to enter the capture type.
	 * @param flags Flags of entering
	 * @return True if successful.
	 */
	final boolean enterCaptureType(UFocusType previousUFocusType, final UFocusType newUFocusType, boolean forceEnter, int flags)
	{
		// Each failing branch clears this with &=, so one failure can never be turned back into
		// success later in the method.
		boolean isSuccess = true;
		LOG.V(TAG, "enterCaptureType(", newUFocusType, ", ", forceEnter, ")");
		
		// Register event handler
		HTCCamera camera = this.getCameraActivity();
		// If the capture UI is not loaded yet, linking and UI setup are deferred to a callback
		// that runs only once the property becomes true.
		if (!camera.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED))
		{
			camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new PropertyChangedListener<Boolean>() 
			{
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e)
				{
					// Initialize UI
					if (e.newValue)
					{
						linkToCompoents();
						initializeUI();
					}
				}
			});
		}
		else
		{
			this.linkToCompoents();
			this.initializeUI();
		}
		
		// Enter new capture type
		if (!forceEnter && previousUFocusType == newUFocusType)
		{
			LOG.V(TAG, "enterCaptureType() - Same as previous capture type");
		}
		else
		{
			switch (newUFocusType)
			{
				case SingleLens:
				case DualLens:
				{
					// Check real-time components
					if (!camera.getProperty(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED))
					{
						LOG.V(TAG, "enterCaptureType() - Real-time components are not created yet, enter later");
						break;
					}
					
					// Get interface
					if (m_UFocusController == null)
					{
						m_UFocusController = this.getCameraActivity().getComponentManager().getComponent(IUFocusController.class);
						// When no controller is registered, the enter fails and a later call tries
						// the lookup again, because the field stays null.
						if (m_UFocusController == null)
						{
							LOG.E(TAG, "enterCaptureType() - No IUFocusController interface");
							isSuccess &= false;
							break;
						}
						
						// Register event handler
						m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_CAPTURE_STATE, new PropertyChangedListener<UFocusCaptureState>() 
						{
							@Override
							public void onPropertyChanged(Object sender, PropertyKey<UFocusCaptureState> key, PropertyChangeEventArgs<UFocusCaptureState> e)
							{
								onUFocusStateChanged(e);
							}
						});
					}
					
					// Configure and enter
					m_UFocusController.setProperty(IUFocusController.PROPERTY_UFOCUS_TYPE, newUFocusType);
					// Only bit 0 of flags is passed on to the controller; initialize() sets
					// it when preview is neither starting nor started.
					int captureMode = flags & 1;
					isSuccess &= m_UFocusController.enter(captureMode);
					break;
				}
				default:
				{
					LOG.E(TAG, "enterCaptureType() - Unknown capture type : " + newUFocusType);
					isSuccess &= false;
					break;
				}
			}
		}
		
		// Complete
		return isSuccess;
	}
	
	/**
	 * Exits capture type.
	 * 
	 * @param nextUFocusType Next capture type.
	 * @param forceExit Force to exit the capture type.
	 * @param flags Flags of exiting
	 */
	private void exitCaptureType(UFocusType nextUFocusType, boolean forceExit, int flags)
	{
		LOG.V(TAG, "exitCaptureType(", this.ufocusType, ", next=", nextUFocusType, ", ", forceExit, ")");
		
		// Exit current capture type
		if (!forceExit && this.ufocusType.equals(nextUFocusType))
		{
			LOG.V(TAG, "exitCaptureType() - Same as next capture type");
		}
		else
		{
			switch (this.ufocusType.getValue())
			{
				case SingleLens:
				case DualLens:
				{
					// Get interface
					if (m_UFocusController == null)
					{
						m_UFocusController = this.getCameraActivity().getComponentManager().getComponent(IUFocusController.class);
					}
					if (m_UFocusController != null)
					{
						// Only bit 0 is passed on; setCaptureType calls this with flags 2, which
						// gives 0.
						int captureMode = flags & 1;
						m_UFocusController.exit(captureMode);
					}
					else
					{
						LOG.E(TAG, "enterCaptureType() - No ISplitPhotoController interface");
					}
					break;
				}
				default: 
				{
					LOG.E(TAG, "exitCaptureType() - Unknown capture type : " + splitCaptureType);
					break;
				}
			}
		}
	}
	
	/**
	 * Gets description of this capture mode.
	 * 
	 * @return Description.
	 */
	@Override
	public String getDescription()
	{
		// The dual-lens text is used whenever the device has a sub camera, whatever ufocusType is
		// currently set.
		if (DisplayDevice.hasSubCamera())
		{
			return this.getCameraActivity().getString(R.string.default_capture_mode_ufocus_dual_lens_camera_description);
		}
		return this.getCameraActivity().getString(R.string.default_capture_mode_ufocus_camera_description);
	}
	
	/**
	 * Gets display name of this capture mode.
	 * 
	 * @return Display name.
	 */
	@Override
	public String getDisplayName()
	{
		if (DisplayDevice.hasSubCamera())
		{
			return this.getCameraActivity().getString(R.string.default_capture_mode_ufocus_dual_lens_camera);
		}
		return this.getCameraActivity().getString(R.string.default_capture_mode_ufocus_camera);
	}
	
	/**
	 * Gets resource ID of corresponding image.
	 * 
	 * @param imageUsage Image usage.
	 * @return Resource ID of image.
	 */
	@Override
	public int getImageResourceId(ImageUsage imageUsage)
	{
		switch (imageUsage)
		{
			case BANNER_BACKGROUND:
				return DisplayDevice.hasSubCamera() ? R.drawable.capture_mode_banner_dual_ufoucs : R.drawable.capture_mode_banner_ufocus;
				
			case BANNER_ICON:
				return DisplayDevice.hasSubCamera() ? R.drawable.indicator_sb_dual_ufoucs : R.drawable.indicator_sb_ufocus;
				
			case PRIMARY_CAPTURE_BUTTON:
			case CAMERA_MENU:
			case CAROUSEL_MENU:
				return DisplayDevice.hasSubCamera() ? R.drawable.btn_camera_mode_dual_ufocus : R.drawable.btn_camera_mode_ufocus;
				
			default:
				// Usages that are not listed, PRIMARY_CAPTURE_BUTTON aside, get 0, meaning no
				// image.
				return 0;
		}
	}
	
	/**
	 * Initializes.
	 */
	private void initialize(HTCCamera camera)
	{
		// Initialize capture type
		this.ufocusType.setValue(this.propertyOwnerKey, this.m_DefaultCaptureType);
		
		// Restore custom settings
		UFocusType type = this.getCustomSettings().getEnum("ufocus-type", UFocusType.class, this.m_DefaultCaptureType);
		this.ufocusType.setValue(this.propertyOwnerKey, type);
		
		// Set capture mode properties
		this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
		this.isVideoSceneSupported.setValue(this.propertyOwnerKey, false);
		
		// Register event handlers
		PropertyChangedListener<Boolean> eventHandler = new PropertyChangedListener<Boolean>() 
		{
			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Boolean> key,
					PropertyChangeEventArgs<Boolean> e)
			{
				// Initialize UI
				if (e.newValue)
				{
					linkToCompoents();
					if (state.equals(CaptureMode.State.Entered))
					{
						// Check preview state
						HTCCamera camera = getCameraActivity();
						// Flag 1 is requested only when preview is neither starting nor started.
						boolean needRestartPreview = !camera.isPreviewStarting.getValue() && !camera.isPreviewStarted.getValue();
						
						// Enter current capture type
						enterCaptureType(null, ufocusType.getValue(), true, needRestartPreview ? 1 : 0);
					}
				}
			}
		};
		camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED, eventHandler);
		camera.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_REALTIME_COMPONENTS_CREATED, eventHandler);
	}
	
	final void initializeUI()
	{
		if (this.state.getValue() != CaptureMode.State.Entered && this.state.getValue() != CaptureMode.State.Entering)
		{
		}
	}
	
	final void linkToCompoents()
	{
	}
	
	/**
	 * Creates custom settings of this capture mode.
	 * 
	 * @param name Name of custom settings.
	 * @return Custom settings.
	 */
	@Override
	protected CameraSettings onCreateCustomSettings(String name)
	{
		return new CameraSettings(this.getCameraActivity(), (name != null) ? name : "ufocus");
	}
	
	/**
	 * Called when entering current capture mode.
	 * 
	 * @param previousCaptureMode Previous capture mode.
	 * @param flags Flags of entering
	 * @return True if successful.
	 */
	@Override
	protected boolean onEnter(CaptureMode previousCaptureMode, int flags)
	{
		boolean isEntered = false;
		// On every enter the type is reset to DualLens on sub-camera devices, or otherwise to the
		// default, so a saved type is replaced here.
		this.setCaptureType(DisplayDevice.hasSubCamera() ? UFocusType.DualLens : this.m_DefaultCaptureType);

		// forceEnter is true, so the type is entered even when the previous mode reports the same
		// type.
		isEntered = this.enterCaptureType(
				previousCaptureMode != null ? previousCaptureMode.ufocusType.getValue() : null, 
				this.ufocusType.getValue(), 
				true, flags);
		return isEntered;
	}
	/**
	 * Called when exiting current capture mode.
	 * 
	 * @param nextCaptureMode Next capture mode.
	 * @param flags Flags of exiting
	 */
	@Override
	protected void onExit(CaptureMode nextCaptureMode, int flags)
	{
		// forceExit is true, so the controller is always exited when leaving this mode.
		this.exitCaptureType(
				nextCaptureMode != null ? nextCaptureMode.ufocusType.getValue() : null, 
				true, flags);
	}
	/**
	 * Called when UFocus state changed.
	 * 
	 * @param e Property changed event argument.
	 */
	final void onUFocusStateChanged(PropertyChangeEventArgs<UFocusCaptureState> e)
	{
		// State changes that arrive while the mode is not Entered are ignored.
		if (!this.state.equals(CaptureMode.State.Entered))
			return;
	}
	
//==========================================================================================
// Property (Public)
//==========================================================================================
	/**
	 * Sets capture type.
	 * 
	 * @param captureType Capture type.
	 */
	public void setCaptureType(UFocusType captureType)
	{
		// This must be called on the owning thread; the check enforces that.
		this.threadAccessCheck();
		
		if (this.state.equals(CaptureMode.State.Releasing) || this.state.equals(CaptureMode.State.Released))
		{
			LOG.E(TAG, "setCaptureType() - Capture mode is released");
			return;
		}
		
		if (captureType == null)
		{
			LOG.E(TAG, "setCaptureType() - No capture type");
			return;
		}

		// Set value
		if (this.splitCaptureType.equals(captureType))
		{
			LOG.V(TAG, "setCaptureType() - Change to same type");
		}
		else
		{
			LOG.V(TAG, "setCaptureType(", captureType, ")");
			if (this.state.equals(CaptureMode.State.Entered))
			{
				HTCCamera camera = this.getCameraActivity();
				// Preview is stopped around the switch and restarted in finally, even when
				// entering the type fails.
				boolean needRestartPreview = camera.isPreviewStarting.getValue() || camera.isPreviewStarted.getValue();
				if (needRestartPreview)
				{
					camera.stopPreview();
				}
				try
				{
					this.exitCaptureType(captureType, false, 2);
					// The previous type is passed, so the same-type short cut applies; forceEnter
					// is false.
					if (!this.enterCaptureType(this.ufocusType.getValue(), captureType, false, 0))
					{
						LOG.E(TAG, "setCaptureType() - Fail to enter capture type, enter previous capture type");
						// Rollback: this re-enters the old type, which ufocusType still holds
						// because it has not been overwritten yet.
						if (!this.enterCaptureType(null, this.ufocusType.getValue(), false, 0))
						{
							LOG.E(TAG, "setCaptureType() - Fail to enter previous capture type");
						}
						// If entering fails, the return skips the save below, so the property and
						// the stored setting keep the old type.
						return;
					}
				}
				finally
				{
					if (needRestartPreview)
					{
						this.getCameraActivity().startPreview(false);
					}
				}
			}
			// When the mode is not Entered, only the value and the stored setting are updated; the
			// controller picks up the type on the next enter.
			this.ufocusType.setValue(this.propertyOwnerKey, captureType);
			this.getCustomSettings().set("ufocus-type", captureType);
		}
	}
}
