/*
 * Defines the abstract base of a capture mode and runs its lifecycle on the camera thread. enter()
 * moves it from Exited through Entering to Entered, exit() goes through Exiting back to Exited,
 * and release() goes through Releasing to Released; each real state change raises
 * EVENT_STATE_CHANGED. Subclasses supply onEnter, onExit and optional hooks, and the base wraps
 * them with effect-context registration and with flash enabling or disabling to match
 * isFlashSupported. Custom settings are created on first request and released with the object. The
 * state property is written with a private owner key and the other properties with
 * propertyOwnerKey; release() destroys both sets and the events.
 */
package com.htc.camera.capturemode;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.base.BaseObject;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.ComponentEventArgs;
import com.htc.camera.component.ComponentManager;
import com.htc.camera.debug.Debugger;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.event.Event;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.SplitCaptureType;
import com.htc.camera.ufocus.UFocusType;

public abstract class CaptureMode extends BaseObject implements Cloneable {
	///////////////////////////////////////////////////////////////////////////
	// Public classes
	///////////////////////////////////////////////////////////////////////////
	public enum EffectContextUpdateMode {
		/**
		 * SET_ON_ENTERING registers the effect context before onEnter and SET_ON_ENTERED registers
		 * it after the state becomes Entered; with NONE, enter() never registers it, though
		 * refreshEffectContext still does.
		 */
		SET_ON_ENTERING, SET_ON_ENTERED, NONE,
	}
	
	
	/**
	 * Passed to getImageResourceId, which returns 0 for every usage unless a subclass overrides
	 * it.
	 */
	public enum ImageUsage {
		CAMERA_MENU, CAROUSEL_MENU, PRIMARY_CAPTURE_BUTTON, BANNER_BACKGROUND, BANNER_ICON,
	}
	
	
	/**
	 * enter() starts only from Exited, exit() acts only from Entering or Entered, and release()
	 * does nothing once Releasing or Released is reached.
	 */
	public enum State {
		Entering,
		Entered,
		Exiting,
		Exited,
		Releasing,
		Released,
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public events
	///////////////////////////////////////////////////////////////////////////
	public static final EventKey<CaptureModeEventArgs> EVENT_STATE_CHANGED = new EventKey<CaptureModeEventArgs>("StateChanged", CaptureModeEventArgs.class, CaptureMode.class);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Public properties
	///////////////////////////////////////////////////////////////////////////
	public final Property<Boolean> canChangeDefaultSettings;
	public final Property<CameraMode> defaultCameraMode;
	public final Property<Boolean> isDualCameraMode;
	public final Property<Boolean> isFlashSupported;
	public final Property<Boolean> isPhotoBoothMode;
	public final Property<Boolean> isPhotoModeSupported;
	public final Property<Boolean> isPhotoSceneSupported;
	public final Property<Boolean> isSupported;
	public final Property<Boolean> isVideoModeSupported;
	public final Property<Boolean> isVideoSceneSupported;
	public final Property<Boolean> isZoeMode;
	public final Property<PanoramaType> panoramaType;
	public final Property<SplitCaptureType> splitCaptureType;
	public final Property<PhotoBoothPattern> defaultPhotoBoothPattern;
	public final Property<UFocusType> ufocusType;
	/**
	 * Written only through changeState with the private owner key, so callers outside this class
	 * can read it but not set it.
	 */
	public final Property<State> state;
	/** (Property) Whether preview needs to be restarted after entering capture mode. */
	public final Property<Boolean> needRestartPreviewAfterEntering;
	public final Property<Boolean> use3DPreviewRendering;
	
	
	///////////////////////////////////////////////////////////////////////////
	// Shared fields
	///////////////////////////////////////////////////////////////////////////
	/** EffectContext shared by capture mode and its sub classes. */
	EffectContext m_EffectContext;
	/**
	 * Starts as SET_ON_ENTERING in the constructor and is read on each enter() call, so a subclass
	 * may change it before entering.
	 */
	protected EffectContextUpdateMode m_EffectContextUpdateMode;
	/**
	 * Owner key for every public property except state; subclasses pass it to setValue to change
	 * those values.
	 */
	protected final Object propertyOwnerKey;
	
	
	///////////////////////////////////////////////////////////////////////////
	// Private fields
	///////////////////////////////////////////////////////////////////////////
	private final Object m_PrivatePropertyOwnerKey;
	private final String m_Name;
	private final String m_PreferredSettingsName;
	private final CameraThread m_CameraThread;
	/**
	 * Looked up from the component manager on the first setEffectContext call and cached once
	 * found.
	 */
	private IEffectManager m_EffectManager;
	/**
	 * Handle returned when the effect context was registered; exit() closes it and
	 * refreshEffectContext replaces it.
	 */
	private CloseableHandle m_EffectContextHandle;
	/**
	 * Set once onCreateCustomSettings has been called or deleteCustomSettings has run, so a null
	 * result is kept too and creation is not retried.
	 */
	private boolean m_IsCustomSettingsChecked;
	private CameraSettings m_CustomSettings;
	/**
	 * Filled by the component-added handler or by the lookup in updateFlashState, whichever
	 * happens first.
	 */
	IFlashController m_FlashController;
	/**
	 * Handle from disableFlash, later passed back to enableFlash; it is null whenever this mode
	 * holds no flash lock.
	 */
	private Handle m_FlashDisabledHandle;
	/**
	 * Tracks whether this mode currently wants flash off; updateFlashState compares it with
	 * isFlashSupported to decide whether to act.
	 */
	private boolean m_IsFlashDisabled;
	final HTCCamera m_CameraActivity;
	
	
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	protected CaptureMode(String name, HTCCamera cameraActivity, String preferredSettingsName) {
		// check parameters
		this.m_EffectContext = new EffectContext();
		// Both owner keys are created before the argument check because the final fields must be
		// assigned on every path that returns normally.
		this.m_EffectContextUpdateMode = EffectContextUpdateMode.SET_ON_ENTERING;
		this.m_PrivatePropertyOwnerKey = new Object();
		this.propertyOwnerKey = new Object();
		if(cameraActivity == null) {
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException("'cameraActivity' is null");
		}

		// Defaults: flash, photo, video and general support start true, the other flags start
		// false, panorama starts None and the object-valued properties start null.
		this.canChangeDefaultSettings = new Property<Boolean>("CaptureMode.CanChangeDefaultSettings", 3, this.propertyOwnerKey, false);
		this.defaultCameraMode = new Property<CameraMode>("CaptureMode.DefaultCameraMode", 1, this.propertyOwnerKey, null);
		this.isDualCameraMode = new Property<Boolean>("CaptureMode.IsDualCameraMode", 3, this.propertyOwnerKey, false);
		this.isFlashSupported = new Property<Boolean>("CaptureMode.IsFlashSupported", 3, this.propertyOwnerKey, true);
		this.isPhotoBoothMode = new Property<Boolean>("CaptureMode.IsPhotoBoothMode", 3, this.propertyOwnerKey, false);
		this.isPhotoModeSupported = new Property<Boolean>("CaptureMode.IsPhotoModeSupported", 3, this.propertyOwnerKey, true);
		this.isPhotoSceneSupported = new Property<Boolean>("CaptureMode.IsPhotoSceneSupported", 3, this.propertyOwnerKey, false);
		this.isSupported = new Property<Boolean>("CaptureMode.IsSupported", 3, this.propertyOwnerKey, true);
		this.isVideoModeSupported = new Property<Boolean>("CaptureMode.IsVideoModeSupported", 3, this.propertyOwnerKey, true);
		this.isVideoSceneSupported = new Property<Boolean>("CaptureMode.IsVideoSceneSupported", 3, this.propertyOwnerKey, false);
		this.isZoeMode = new Property<Boolean>("CaptureMode.IsZoeMode", 3, this.propertyOwnerKey, false);
		this.panoramaType = new Property<PanoramaType>("CaptureMode.PanoramaType", 3, this.propertyOwnerKey, PanoramaType.None);
		this.splitCaptureType = new Property<SplitCaptureType>("CaptureMode.SplitCaptureType", 1, this.propertyOwnerKey, null);
		this.defaultPhotoBoothPattern = new Property<PhotoBoothPattern>("CaptureMode.DefaultPhotoBoothPattern", 1, this.propertyOwnerKey, null);
		this.ufocusType = new Property<UFocusType>("CaptureMode.UFocusType", 1, this.propertyOwnerKey, null);
		// Starting at Exited lets the first enter() pass its state check.
		this.state = new Property<CaptureMode.State>("CaptureMode.State", 3, this.m_PrivatePropertyOwnerKey, State.Exited);
		this.needRestartPreviewAfterEntering = new Property<Boolean>("CaptureMode.NeedRestartPreviewAfterEntering", 3, this.propertyOwnerKey, false);
		this.use3DPreviewRendering = new Property<Boolean>("CaptureMode.Use3DPreviewRendering", 3, this.propertyOwnerKey, false);
		disableEventLogs(EVENT_STATE_CHANGED, 4);
		this.m_Name = name;
		this.m_CameraActivity = cameraActivity;
		this.m_CameraThread = this.m_CameraActivity.getCameraThread();
		this.m_PreferredSettingsName = preferredSettingsName;
		// A missing camera thread is rejected here because threadAccessCheck and the lifecycle
		// methods depend on it.
		if(this.m_CameraThread == null) {
			LOG.E(TAG, "No camera thread");
			throw new IllegalArgumentException("No camera thread");
		}
		
		// setup event handlers
		this.isFlashSupported.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> arg1) {
				updateFlashState(arg1.newValue);
			}
		});
		HTCCamera cameraActivity2 = this.m_CameraActivity;
		// Waits for the first added component that implements IFlashController with that interface
		// enabled, keeps it, syncs the flash, then unregisters itself so later components are
		// ignored.
		cameraActivity2.getComponentManager().addEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, new EventHandler<ComponentEventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<ComponentEventArgs> eventKey, ComponentEventArgs e) {
				if(e.component instanceof IFlashController && e.component.isInterfaceEnabled(IFlashController.class)) {
					m_FlashController = (IFlashController)e.component;
					updateFlashState();
					m_CameraActivity.getComponentManager().removeEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, this);
				}
			}
		});
		this.m_CameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
				// Effects and scenes are cleared in the existing context object, so the next
				// enter() prepares and registers the cleared context.
				m_EffectContext.clearEffectsAndScenes();//reset when new intent
			}
		});
		
		this.m_CameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> propertyChangedEventArgs) {
				// oldValue true means the reset flag has just changed from set to cleared, so
				// clearing runs once per reset, after it ends.
				if (propertyChangedEventArgs.oldValue){
					m_EffectContext.clearEffectsAndScenes();//reset when reset to default
				}
			}
		});
	}
	
	
	/**
	 * Copies 15 public property values from the source; state, needRestartPreviewAfterEntering,
	 * use3DPreviewRendering, the effect context and custom settings start fresh. Copying
	 * isFlashSupported fires its callback, but with state still Exited that has no flash effect.
	 */
	protected CaptureMode(CaptureMode source, String preferredSettingsName) {
		this(source.m_Name, source.m_CameraActivity, preferredSettingsName);
		
		// copy property values
		this.canChangeDefaultSettings.setValue(this.propertyOwnerKey, source.canChangeDefaultSettings.getValue());
		this.defaultCameraMode.setValue(this.propertyOwnerKey, source.defaultCameraMode.getValue());
		this.isDualCameraMode.setValue(this.propertyOwnerKey, source.isDualCameraMode.getValue());
		this.isFlashSupported.setValue(this.propertyOwnerKey, source.isFlashSupported.getValue());
		this.isPhotoBoothMode.setValue(this.propertyOwnerKey, source.isPhotoBoothMode.getValue());
		this.isPhotoModeSupported.setValue(this.propertyOwnerKey, source.isPhotoModeSupported.getValue());
		this.isPhotoSceneSupported.setValue(this.propertyOwnerKey, source.isPhotoSceneSupported.getValue());
		this.isSupported.setValue(this.propertyOwnerKey, source.isSupported.getValue());
		this.isVideoModeSupported.setValue(this.propertyOwnerKey, source.isVideoModeSupported.getValue());
		this.isVideoSceneSupported.setValue(this.propertyOwnerKey, source.isVideoSceneSupported.getValue());
		this.isZoeMode.setValue(this.propertyOwnerKey, source.isZoeMode.getValue());
		this.panoramaType.setValue(this.propertyOwnerKey, source.panoramaType.getValue());
		this.splitCaptureType.setValue(this.propertyOwnerKey, source.splitCaptureType.getValue());
		this.defaultPhotoBoothPattern.setValue(this.propertyOwnerKey, source.defaultPhotoBoothPattern.getValue());
		this.ufocusType.setValue(this.propertyOwnerKey, source.ufocusType.getValue());
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	protected CaptureMode(String name, HTCCamera cameraActivity) {
		// With no preferred settings name, onCreateCustomSettings receives null.
		this(name, cameraActivity, null);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Private methods
	///////////////////////////////////////////////////////////////////////////
	private void changeState(State state) {
		// The event is raised only when setValue reports a change, so setting the same state twice
		// raises it once.
		if(this.state.setValue(this.m_PrivatePropertyOwnerKey, state))
			raiseEvent(EVENT_STATE_CHANGED, new CaptureModeEventArgs(this));
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Abstract methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 	Create one copy of capture mode.
	 * @param preferredCustomSettingsName  Preferred name of custom settings.
	 */
	public abstract CaptureMode clone(String preferredCustomSettingsName);
	
	
	/**
	 * Returning false, or throwing, makes enter() log a failure and return the state to Exited.
	 */
	protected abstract boolean onEnter(CaptureMode lastCaptureMode, int flags);
	
	
	/**
	 * Called after the effect context handle is closed; anything it throws is logged and the state
	 * still reaches Exited.
	 */
	protected abstract void onExit(CaptureMode nextCaptureMode, int flags);
	
	
	///////////////////////////////////////////////////////////////////////////
	// Virtual methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 	Create one copy of capture mode.
	 */
	@Override
	public CaptureMode clone() {
		// Uses no preferred custom settings name.
		return this.clone(null);
	}
	
	
	public String getDescription() {
		return null;
	}
	
	
	public String getDisplayName() {
		// For example a mode named Panorama displays as "[Panorama]".
		return "[" + this.m_Name + "]";
	}
	
	
	/** Get resource ID of image by image usage. */
	public int getImageResourceId(ImageUsage imageUsage) {
		return 0;
	}
	
	
	public final String getName() {
		return this.m_Name;
	}
	
	
	/**
	 * @return  True if the capture mode is defined by end user.
	 */
	public boolean isUserDefined() {
		return false;
	}
	
	
	/**
	 * Called at most once per object by getCustomSettings; null means the mode has no custom
	 * settings.
	 */
	protected CameraSettings onCreateCustomSettings(String preferredSettingsName) {
		return null;
	}
	
	
	/**
	 * Create and set up an EffectContext according to the last EffectContext.
	 */
	public void refreshEffectContext() {
		// A new context is built and prepared by the subclass, then registered before the old
		// handle is closed, so the effect manager gets the new context before the old one is let
		// go.
		EffectContext effectContext = new EffectContext();
		this.prepareEffectContext(effectContext);
		CloseableHandle oldEffectContextHandle = this.m_EffectContextHandle;
		this.setEffectContext(effectContext);
		CloseableHandle.close(oldEffectContextHandle, 0);
		this.m_EffectContext = effectContext;
	}
	
	
	/**	Release capture mode object. */	
	@Override
	public final void release() {
		// check state
		this.threadAccessCheck();
		// A second release() call only logs a warning and returns.
		switch(this.state.getValue()) {
		case Releasing:
		case Released:
			LOG.W(TAG, "release() - Current state is " + this.state);
			return;
		}
		LOG.V(TAG, "release()");
		
		// exit if needed
		if(this.state.equals(State.Entering) || this.state.equals(State.Entered)) {
			LOG.W(TAG, "release() - Exit capture mode");
			this.exit(null, 0);
		}
		
		// release
		this.changeState(State.Releasing);
		// Errors from onRelease are logged and the state still ends at Released.
		try {
			this.onRelease();
		} catch (Throwable e) {
			LOG.E(TAG, "release() - Error occurred while releasing", e);
		} finally {
			this.changeState(State.Released);
		}
		
		//destroy custom settings
		if (this.m_CustomSettings != null){
			// Settings are only released here; deleteCustomSettings is the path that deletes them.
			this.m_CustomSettings.release();
			this.m_CustomSettings = null;
		}
		
		// destroy all properties & events
		Property.destroyAllProperties(this.m_PrivatePropertyOwnerKey);
		Property.destroyAllProperties(this.propertyOwnerKey);
		Event.destroyAllEvents(this);
	}
	
	
	/** Called when releasing capture mode object. */
	protected void onRelease() {
		// nothing to do here
	}
	
	
	protected void prepareEffectContext(EffectContext effectContext) {
		// nothing to do here
	}
	
	
	/**
	 * Set default CameraMode.
	 * @return  True if the CameraMode is different to previous.
	 */
	public boolean setDefaultCameraMode(CameraMode cameraMode) {
		return false;
	}
	
	
	/**
	 * When no effect manager is available, nothing is registered and m_EffectContextHandle keeps
	 * its old value.
	 */
	private void setEffectContext(EffectContext effectContext) {
		// set effect context
		if (this.m_EffectManager == null){
			this.m_EffectManager = this.getCameraActivity().getComponentManager().getComponent(IEffectManager.class);
		}
		if(this.m_EffectManager != null) {
			this.m_EffectContextHandle = this.m_EffectManager.setEffectContext(effectContext, effectContext.getFlags());
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Override methods
	///////////////////////////////////////////////////////////////////////////
	@Override
	public String toString() {
		return this.m_Name;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Internal methods
	///////////////////////////////////////////////////////////////////////////
	final void updateFlashState() {
		// Applies the current isFlashSupported value.
		this.updateFlashState(this.isFlashSupported.getValue());
	}
	
	
	/**
	 * Outside Entering/Entered it only gives back a flash this mode disabled. Inside those states
	 * it acts only when the wanted state and the actual state disagree: with isFlashSupported
	 * false and m_IsFlashDisabled false it calls disableFlash and keeps the handle, and with true
	 * and true it passes the stored handle to enableFlash.
	 */
	final void updateFlashState(boolean isFlashSupported) {
		if (!this.state.equals(State.Entered) && !this.state.equals(State.Entering)){
			if (this.m_IsFlashDisabled){
				m_IsFlashDisabled = false;
				if(this.m_FlashDisabledHandle != null){
					m_FlashController.enableFlash(this.m_FlashDisabledHandle);
					this.m_FlashDisabledHandle = null;
				}
			}
		}
		else if (isFlashSupported == this.m_IsFlashDisabled){
			// Without a controller it logs and returns before m_IsFlashDisabled changes, so the
			// next call tries again.
			if (this.m_FlashController == null){
				this.m_FlashController = this.getCameraActivity().getComponentManager().getComponent(IFlashController.class);
				if (this.m_FlashController == null){
					LOG.W(TAG, "updateFlashState() - No IFlashController");
					return;
				}
			}
			m_IsFlashDisabled = !isFlashSupported;
			if(isFlashSupported && this.m_FlashDisabledHandle != null) {
				this.m_FlashController.enableFlash(this.m_FlashDisabledHandle);
				this.m_FlashDisabledHandle = null;
			} else {
				this.m_FlashDisabledHandle = this.m_FlashController.disableFlash();
			}
		}
	}
	
	
	/**
	 *  Update default capture mode settings
	 */
	public void updateDefaultSettings(){
		
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Get methods/Set methods
	///////////////////////////////////////////////////////////////////////////
	public final HTCCamera getCameraActivity() {
		return this.m_CameraActivity;
	}
	
	
	public final CameraThread getCameraThread() {
		return this.m_CameraThread;
	}
	
	
	public final CameraSettings getCustomSettings() {
		// Creation runs once; while the mode is Releasing or Released it returns null without
		// marking the check as done.
		if(!this.m_IsCustomSettingsChecked) {
			this.threadAccessCheck();
			switch(this.state.getValue()) {
			case Releasing:
			case Released:
				LOG.E(TAG, "getCustomSettings() - Capture mode is releasing or released");
				return null;
			}
			this.m_IsCustomSettingsChecked = true;
			this.m_CustomSettings = this.onCreateCustomSettings(this.m_PreferredSettingsName);
		}
		return this.m_CustomSettings;
	}
	
	
	/**
	 * If settings were never created, marking them as checked stops getCustomSettings from
	 * creating any later; otherwise existing settings are deleted and released.
	 */
	final void deleteCustomSettings() {
		if(this.m_IsCustomSettingsChecked) {
			if(this.m_CustomSettings != null) {
				this.m_CustomSettings.deleteAndRelease();
				this.m_CustomSettings = null;
			}
		}
		else
			this.m_IsCustomSettingsChecked = true;
	}
	
	
	/**
	 * Enter capture mode
	 * @return True if succeeded, otherwise false.
	 */
	public final boolean enter(CaptureMode lastCaptureMode, int flags) {
		// check state
		this.threadAccessCheck();
		// Only an Exited mode can enter; a released mode, or one already entering or entered, is
		// refused.
		if(!this.state.equals(State.Exited)) {
			LOG.E(TAG, "enter() - Current state is " + this.state);
			return false;
		}
		LOG.V(TAG,"enter() - Previous mode : ", lastCaptureMode,", flags : ",flags);
		
		// enter capture mode
		this.changeState(State.Entering);
		try {
			// set effect context
			this.prepareEffectContext(this.m_EffectContext);
			if (this.m_EffectContextUpdateMode == EffectContextUpdateMode.SET_ON_ENTERING){
				this.setEffectContext(this.m_EffectContext);
			}

			if(this.onEnter(lastCaptureMode, flags)) {
				// If onEnter led to an exit or release, the state is no longer Entering and the
				// call counts as a failure.
				if(this.state.equals(State.Entering)) {
					// Runs while the state is still Entering so the flash is disabled before
					// listeners see Entered.
					this.updateFlashState();
					this.changeState(State.Entered);
					// set effect context after entered
					if (this.m_EffectContextUpdateMode == EffectContextUpdateMode.SET_ON_ENTERED){
						this.setEffectContext(this.m_EffectContext);
					}
					return true;
				} else
					LOG.E(TAG, "enter() - Exit mode while entering mode");
			}
			LOG.E(TAG, "enter() - Fail to enter mode");
		} catch(Throwable e) {
			LOG.E(TAG, "enter() - Fail to enter mode", e);
		}
		// On failure the state goes back to Exited, unless a release has already started, in which
		// case that state is kept.
		switch(this.state.getValue()) {
		case Releasing:
		case Released:
			return false;
		default:
			this.changeState(State.Exited);
			return false;
		}
	}
	

	/**
	 * Exit capture mode
	 * @param nextCaptureMode Next capture mode.
	 * @param flags Flags.
	 */
	public final void exit(CaptureMode nextCaptureMode, int flags) {
		// check state
		this.threadAccessCheck();
		// Entering is accepted so that an exit() triggered from inside onEnter still unwinds.
		switch(this.state.getValue()) {
		case Entered:
		case Entering:
			break;
		default:
			LOG.W(TAG, "exit() - Current state is " + this.state);
			return;
		}
		LOG.V(TAG, "exit() - Next mode : ",nextCaptureMode,", flags : ",flags);
		this.changeState(State.Exiting);
		
		try {
			// close effect context handle, passing close flag 2 when bit 0 of flags is set
			CloseableHandle.close(this.m_EffectContextHandle, ((0x1 & flags) != 0) ? 2 : 0);
			this.onExit(nextCaptureMode, flags);
		} catch(Throwable e) {
			LOG.E(TAG, "exit() - Error occurred while exiting mode", e);
		} finally {
			// Runs after the state becomes Exiting, even if onExit throws, so a flash disabled by
			// this mode is enabled again.
			this.updateFlashState();
			this.changeState(State.Exited);
		}
	}
}
