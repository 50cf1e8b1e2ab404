package com.htc.camera.capturemode;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

import java.util.List;

/**
 * Manages the set of capture modes and the current one. It announces creation, deletion and
 * switching through the events below.
 */
public abstract class ICaptureModeManager extends ServiceCameraComponent {
	///////////////////////////////////////////////////////////////////////////
	// Public properties
	///////////////////////////////////////////////////////////////////////////
	/** (Property) Hidden capture mode list. */
	public static final PropertyKey<List<CaptureMode>> PROPERTY_HIDDEN_CAPTUREMODE_LIST = new PropertyKey<List<CaptureMode>>("HiddenCaptureModeList", (Class<List<CaptureMode>>)(Class<?>)List.class, ICaptureModeManager.class, 2, null);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public events
	///////////////////////////////////////////////////////////////////////////
	/**
	 * (Event) Raised when capture mode changed.
	 */
	public static final EventKey<CaptureModeChangeEventArgs> EVENT_CAPTURE_MODE_CHANGED =
			new EventKey<CaptureModeChangeEventArgs>("CaptureModeChanged", CaptureModeChangeEventArgs.class, ICaptureModeManager.class);
	/**
	 * (Event) Raised when capture mode changing.
	 */
	public static final EventKey<CaptureModeChangeEventArgs> EVENT_CAPTURE_MODE_CHANGING =
			new EventKey<CaptureModeChangeEventArgs>("CaptureModeChanging", CaptureModeChangeEventArgs.class, ICaptureModeManager.class);
	/** (Event) Raised when capture mode is created. */
	public static final EventKey<CaptureModeEventArgs> EVENT_CAPTURE_MODE_CREATED =
			new EventKey<CaptureModeEventArgs>("CaptureModeCreated", CaptureModeEventArgs.class, ICaptureModeManager.class);
	/** (Event) Raised when capture mode is deleted. */
	public static final EventKey<CaptureModeEventArgs> EVENT_CAPTURE_MODE_DELETED =
			new EventKey<CaptureModeEventArgs>("CaptureModeDeleted", CaptureModeEventArgs.class, ICaptureModeManager.class);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public properties
	///////////////////////////////////////////////////////////////////////////
	/** (Property) Current capture mode (READ-ONLY for external components). */
	public final Property<CaptureMode> captureMode;
	/** (Property) Capture mode list (READ-ONLY). */
	public final Property<List<CaptureMode>> captureModeList;


	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	protected ICaptureModeManager(String name, boolean isIsolatedThread, HTCCamera cameraActivity, boolean canReleasedByAnotherHandle) {
		super(name, isIsolatedThread, cameraActivity, canReleasedByAnotherHandle);
		// Both properties are owned by propertyOwnerKey, so only the manager and its subclasses
		// can set them.
		this.captureMode = new Property<CaptureMode>("ICaptureModeManager.CaptureMode", 1, this.propertyOwnerKey, null);
		this.captureModeList = new Property<List<CaptureMode>>("ICaptureModeManager.CaptureModeList", 1, this.propertyOwnerKey, null);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Abstract methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Create user-defined capture mode.
	 */
	public abstract void createUserCaptureMode();
	
	
	/** 
	 * Delete capture mode.
	 * @param captureMode The capture mode.
	 * @return  True if successfully deleted.
	 */
	public abstract boolean deleteCaptureMode(CaptureMode captureMode);
	
	
	/**
	 * Change current capture mode.
	 * @param captureMode The capture mode.
	 */
	public abstract boolean setCaptureMode(CaptureMode captureMode);
	
	
	/**
	 * Show hidden capture mode.
	 * @param newCaptureMode The capture mode to show.
	 * @param flags Flags.
	 * @return  True if successfully shown.
	 */
	public abstract boolean showHiddenCaptureMode(CaptureMode newCaptureMode, int flags);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Set capture mode by the name of capture mode.
	 * @param captureModeName Name of capture mode
	 */
	public boolean setCaptureMode(String captureModeName) {
		// check parameter
		if(captureModeName == null) {
			LOG.E(TAG, "setCaptureMode() - No capture mode name");
			return false;
		}
		
		// find capture mode by name
		this.threadAccessCheck();
		List<CaptureMode> capturemodeList = this.captureModeList.getValue();
		if(capturemodeList != null) {
			// The list is searched from the end, so when names repeat, the mode with the highest
			// index wins.
			for(int i = capturemodeList.size() - 1 ; i >= 0 ; --i) {
				CaptureMode captureMode = capturemodeList.get(i);
				// Null entries in the list are skipped.
				if(captureMode != null && captureModeName.equals(captureMode.getName())) {
					// set capture mode
					return this.setCaptureMode(captureMode);
				}
			}
		}
		LOG.E(TAG, "setCaptureMode() - Cannot find capture mode '" + captureModeName + "'");
		return false;
	}
}
