/*
 * Keeps the camera flash disabled while any restriction holds: a phone call that is not idle, an
 * active wifi hotspot read from a sysfs status file, low battery temperature or low battery level.
 * Each source reports one bit through onDisableStatusUpdated, which merges it into m_DisableStatus
 * and disables or re-enables flash through an IFlashController handle when the mask turns nonzero
 * or zero. Call and hotspot checks run on a worker thread and post MSG_UPDATE_STATUS back to this
 * component, while battery callbacks update the mask directly. Pausing the activity releases the
 * handle, stops watchers and resets state, and resuming restarts them and rechecks everything.
 * Under the CMCC configuration a hotspot restriction instead forces flash Off and shows a dialog
 * whose negative button turns the hotspot off.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.FileObserver;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraTelephonyManager;
import com.htc.camera.IFlashController;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.SupportState;
import com.htc.camera.ToastComponent;
import com.htc.camera.WorkerThread;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.event.Event;
import com.htc.camera.io.FileUtility;
import com.htc.camera.power.IBatteryWatcher;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.lib1.cc.widget.HtcAlertDialog;

class FlashRestrictionController extends BaseUIComponent
{
	private IBatteryWatcher m_BatteryWatcher = null;
	private ICaptureModeManager m_CaptureModeManager = null;
	// Bits: 1 wifi hotspot, 2 phone call, 8 low battery temperature, 16 low battery level
	int m_DisableStatus = 0;
	private FileObserver m_FileObserverForRIL = null;
	private FileObserver m_FileObserverForWifiHotSpot = null;
	private FileObserver m_FileObserverForWiMax = null;
	IFlashController m_FlashController = null;
	/**
	 * Handle returned by disableFlash; non-null while this component holds flash disabled, and it
	 * must be passed back to enableFlash to release that hold.
	 */
	Handle m_FlashDisabledHandle = null;
	/**
	 * Tri-state toast flag: null means not yet decided. It is decided when flash is not held here,
	 * from whether the controller already reports flash disabled, so no toast appears for a state
	 * this component did not cause; showWarningToast treats null as true.
	 */
	Boolean m_NeedShowWarningToast = null;
	/**
	 * For MSG_UPDATE_STATUS, arg1 carries the new bits and arg2 the mask of bits that update
	 * replaces.
	 */
	private static final int MSG_UPDATE_STATUS = 10001;
	private static final int MSG_BASE = 10000;
	private static final int MSG_START_FILE_OBSERVERS = MSG_BASE;
	private static final int MSG_CHECK_ALL_RESTRICTIONS = MSG_BASE + 2;
	private static final int MSG_CHECK_RIL = MSG_BASE + 5;
	private static final int MSG_CHECK_WIFI_HOTSPOT = MSG_BASE + 6;
	/**
	 * Limits the preview-start warning toast to the first preview after each resume; the pause
	 * handler sets it back to true.
	 */
	boolean m_IsFirstTimePreview = true;
	/**
	 * Tracks call-state listener registration so that the pause and preview callbacks register or
	 * unregister only once per cycle.
	 */
	boolean m_IsTMListenerRegisted = false;
	CameraTelephonyManager mCameraTelephonyManager = null;
	/**
	 * Flash mode saved when the hotspot dialog's negative button is pressed; it is restored when
	 * the hotspot bit clears, on capture mode change, and on pause.
	 */
	FlashMode m_FlashMode;
	WifiApManager m_WifiApManager;
	/**
	 * Creates a new instance of FlashRestrictionController.
	 */
	FlashRestrictionController(HTCCamera cameraActivity)
	{
		super("Flash-Restriction Controller", true, cameraActivity, 0);
	}
	
	/**
	 * Each check posts its own update with its own mask, so the call and hotspot bits are replaced
	 * independently; battery bits are not rechecked here and change only through their callbacks.
	 */
	final void checkAllRestrictions()
	{
		checkRIL();
		checkWifiHotspot();
	}
	
	/**
	 * Sets bit 2 when the call state is not idle. It uses the system TelephonyManager when the
	 * small phone-call dialog feature is on, else the camera telephony component; with neither it
	 * posts 0, which clears the call bit.
	 */
	private void checkRIL()
	{
		int status = 0;
		if(FeatureConfig.isSupportSmallPhoneCallUIDialog())
		{
			TelephonyManager manager = (TelephonyManager)getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null && manager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
				status = 2;
			LOG.W(TAG, "checkRIL() - phone CallState:"+manager.getCallState()+" status:"+status);
		}
		else
		{
			CameraTelephonyManager cameraTelephonyManage = (CameraTelephonyManager) getCameraActivity().getComponentManager().getComponent(ICameraTelephonyManager.class);
			if(cameraTelephonyManage != null)
			{
				if(cameraTelephonyManage.getCallState() != TelephonyManager.CALL_STATE_IDLE)
					status = 2;
				LOG.W(TAG, "checkRIL() - phone CallState:"+cameraTelephonyManage.getCallState()+" status:"+status);
			}
			else{
				LOG.W(TAG, "checkRIL() mCameraTelephonyManager is null");
			}
		}
		// Mask 2 replaces only the call bit, e.g. status 0 on a mask of 3 leaves 1.
		sendMessage(this, MSG_UPDATE_STATUS, status, 2, null);
	}
	
	private void checkWifiHotspot()
	{
		// The hotspot counts as on only when the status file holds exactly 1; the result maps to
		// bit 1.
		int status = isChecked("/sys/camera_led_status/led_hotspot_status") ? 1 : 0;
		LOG.V(TAG, "checkWifiHotspot() - Status : ",((status & 1) != 0));
		sendMessage(this, MSG_UPDATE_STATUS, status, 1, null);
	}

	@Override
	protected void deinitializeOverride()
	{
		// Stopping the worker first means no check queued after this point can post status updates
		// while the observers are torn down.
		m_WorkerThread.exit();
		
		this.stopFileObservers();
		
		m_FileObserverForRIL = null;
		m_FileObserverForWifiHotSpot = null;
		m_FileObserverForWiMax = null;
		
		Property.destroyAllProperties(this);
		
		super.deinitializeOverride();
	}
	
	/**
	 * Picks one hint by priority: battery level, then cold, then call, then hotspot. Example: mask
	 * 3 (hotspot and call) yields the call hint, or 0 if FeatureConfig.isShowFlashLightHint is
	 * off, because the else-if chain stops at the call bit. The generic hint is reached only for
	 * bits outside 1, 2, 8 and 16.
	 */
	final int getRestrictionHint()
	{
		int hint = 0;
		if(m_DisableStatus != 0)
		{
			if((m_DisableStatus & 16) != 0)
			{
				hint = R.string.flash_disable_hint_battery_power;
			}
			else if((m_DisableStatus & 8) != 0)
			{
				hint = R.string.flash_disable_hint_cold_weather;
			}
			else if((m_DisableStatus & 2) != 0)
			{
				if(FeatureConfig.isShowFlashLightHint())
					hint = R.string.flash_disable_hint_phone_call;
			}
			else if((m_DisableStatus & 1) != 0)
			{
				hint = R.string.flash_disable_hint_hotspot;
			}
			else
			{
				hint = R.string.flash_disable_hint;
			}
		}
		return hint;
	}
	
	/**
	 * Runs restriction checks off the component's own thread. Once the component is no longer
	 * running, messages fall through to default handling instead of running checks.
	 */
	final WorkerThread m_WorkerThread = new WorkerThread("Flash-Restriction Worker Thread")
	{
		@Override
		protected void handleMessage(Message msg)
		{
			if(!FlashRestrictionController.this.isRunning() || !handleAsyncMessage(msg))
				super.handleMessage(msg);
		}
		@Override
		protected void onEnter()
		{
			// The initial check runs on the worker, and the start of file watching is then posted
			// to this component's handler.
			checkAllRestrictions();
			FlashRestrictionController.this.sendMessage(FlashRestrictionController.this, MSG_START_FILE_OBSERVERS);
		}
	};
	
	/**
	 * Returns true only for the three check messages it runs; any other code goes to
	 * WorkerThread's default handling.
	 */
	final boolean handleAsyncMessage(Message msg)
	{
		switch (msg.what)
		{
			default:
				return false;
				
			case MSG_CHECK_ALL_RESTRICTIONS:
				checkAllRestrictions();
				return true;
			case MSG_CHECK_RIL:
					checkRIL();
				return true;
			case MSG_CHECK_WIFI_HOTSPOT:
				checkWifiHotspot();
				return true;
		}
	}
	
	/**
	 * Runs on this component's handler: it starts file watching and applies status updates posted
	 * by the worker checks.
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			default:
				super.handleMessage(msg);
				break;
			
			case MSG_START_FILE_OBSERVERS:
				startFileObservers();
				break;
			case MSG_UPDATE_STATUS:
				onDisableStatusUpdated(msg.arg1, msg.arg2);
				break;
		}
	}
	
	@Override
	protected void initializeOverride()
	{
		// The worker is started before any handler below can queue checks on it.
		super.initializeOverride();
		
		// Start work thread
		m_WorkerThread.start();
		
		// Get Component
		m_BatteryWatcher = this.getComponent(IBatteryWatcher.class);
		m_CaptureModeManager = this.getComponent(ICaptureModeManager.class);
		// Wifi AP manager
		m_WifiApManager = new WifiApManager(getCameraActivity());
		
		// Get activity
		final HTCCamera activity = this.getCameraActivity();
		
		// Event handling on flashButtonClickedEvent
		activity.flashButtonClickedEvent.addHandler(new com.htc.camera.event.EventHandler<com.htc.camera.event.EventArgs>()
		{
			@Override
			public void onEventReceived(Event<com.htc.camera.event.EventArgs> event, Object sender, com.htc.camera.event.EventArgs args)
			{
				// Show restriction hint only when capture and recording states are valid
				switch (activity.takingPictureState.getValue())
				{
					case Preparing:
					case Ready:
						switch (activity.recordingState.getValue())
						{
							case Preparing:
							case Ready:
							case Started:
								break;
							
							default:
								return;
						}
						
						break;
					
					default:
						return;
				}
				
				if (m_FlashDisabledHandle != null)
				{
					ToastComponent toastManager = FlashRestrictionController.this.getUIComponent(ToastComponent.class);
					int hintRes = getRestrictionHint();
					if (hintRes != 0)
					{
						if (toastManager != null)
							toastManager.showToast(hintRes);
						else
							LOG.W(TAG, "No IToastManager interface");
					}
				}
			}
		});
		
		
		// Event handling on EVENT_RESUMING
		activity.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
			{
				// Each resume queues a full recheck on the worker.
				m_WorkerThread.sendMessage(MSG_CHECK_ALL_RESTRICTIONS);
			}
		});
		
		m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGING, new EventHandler<EventArgs>()
		{
			
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
			{
				// Under CMCC a capture mode change reapplies the saved flash mode; the saved mode
				// is kept for later restores.
				if(FeatureConfig.isCMCC())
				{
					if(m_FlashMode != null)
					{
						m_FlashController.setFlashMode(m_FlashMode);
					}
				}
			}
		});

		// Check activity paused to stop or resume workers
		activity.isActivityPaused.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
			{
				// On pause, the flash hold is released before the status is zeroed, so the
				// controller is not left disabled with no handle to free it.
				if (args.newValue)
				{
					// Stop file observers
					stopFileObservers();
					
					// Re-enable flash control
					if (m_FlashDisabledHandle != null)
					{
						m_FlashController.enableFlash(m_FlashDisabledHandle);
						m_FlashDisabledHandle = null;
					}
					
					if(FeatureConfig.isCMCC())
					{
						if(m_FlashMode != null)
						{
							m_FlashController.setFlashMode(m_FlashMode);
						}
					}
					
					// Reset states
					m_DisableStatus = 0;
					m_NeedShowWarningToast = null;
					m_IsFirstTimePreview = true;
					m_FlashMode = null;
					if(m_IsTMListenerRegisted)
					{
						if(FeatureConfig.isSupportSmallPhoneCallUIDialog())
						{
							((TelephonyManager)getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
						}
						else
						{
							if(mCameraTelephonyManager != null){
								mCameraTelephonyManager.stop();
							}
						}
						LOG.V(TAG, "isActivityPaused - TelephonyManager unregister");
						m_IsTMListenerRegisted = false;
					}
					
				}
				else
				{
					// Start file observers
					startFileObservers();
					
					// Check restrictions
					m_WorkerThread.sendMessage(MSG_CHECK_ALL_RESTRICTIONS, 0, true);
					if(!m_IsTMListenerRegisted)
					{
						
						if(FeatureConfig.isSupportSmallPhoneCallUIDialog())
						{
							((TelephonyManager)getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						}
						else
						{
							if(mCameraTelephonyManager != null)
							{
								
								mCameraTelephonyManager.start();
							}
						}
						LOG.W(TAG, "isActivityPaused TelephonyManager register");
						m_IsTMListenerRegisted = true;
					}
				}
			}
		});
		
		// On first preview start, show warning toast and register call state listener
		activity.isPreviewStarted.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<Boolean>()
		{

			@Override
			public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args)
			{
				if(args.newValue)
				{
					// On the first preview after a resume, the warning toast is shown (except
					// under CMCC) if flash is already disabled. Listening is registered here too,
					// in case the pause callback has not done it.
					if(m_IsFirstTimePreview && m_FlashController != null && !FeatureConfig.isCMCC())
					{
						if(m_FlashController.getProperty(IFlashController.PROPERTY_IS_FLASH_DISABLED))
							showWarningToast();
						m_IsFirstTimePreview = false;
					}
					if(!m_IsTMListenerRegisted)
					{
						
						if(FeatureConfig.isSupportSmallPhoneCallUIDialog())
						{
							((TelephonyManager)getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						}
						else
						{
							if(mCameraTelephonyManager != null)
							{
								
								mCameraTelephonyManager.start();
							}
						}
						LOG.W(TAG, "isPreviewStarted:false, TelephonyManager register");
						m_IsTMListenerRegisted = true;
					}
				}
			}
		});
		
		// Battery watcher
		if (m_BatteryWatcher != null)
		{
			// Register battery temperature callback
			m_BatteryWatcher.addPropertyChangedCallback(IBatteryWatcher.PROPERTY_IS_LOW_BATTERY_TEMPERATURE, new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args)
				{
					// Battery callbacks apply their bit at once with their own mask: 8 sets or
					// clears only the cold bit, and 16 only the level bit.
					int status = (args.newValue ? 8 : 0);
					onDisableStatusUpdated(status, 8);
				}
			});
			
			// Register battery level callback
			m_BatteryWatcher.addPropertyChangedCallback(IBatteryWatcher.PROPERTY_IS_LOW_BATTERY_LEVEL, new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args)
				{
					int status = (args.newValue ? 16 : 0);
					onDisableStatusUpdated(status, 16);
				}
			});
		}
		else
		{
			LOG.E(TAG, "initializeOverride() - No IBatteryWatcher interface");
		}
		
		// FlashController
		m_FlashController = this.getUIComponent(IFlashController.class);
		if(m_FlashController != null){
			m_FlashController.addPropertyChangedCallback(IFlashController.PROPERTY_FLASH_MODE, new PropertyChangedListener<FlashMode>() {
	
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<FlashMode> key, PropertyChangeEventArgs<FlashMode> args)
				{
					if(FeatureConfig.isCMCC())
					{
						// Under CMCC, choosing any mode but Off while the hotspot bit is set
						// forces Off again and offers the dialog. The dialog carries the requested
						// mode, which the negative button saves for later restore.
						if(!FlashMode.Off.equals(args.newValue) && (m_DisableStatus & 1) != 0)
						{
							m_FlashController.setFlashMode(FlashMode.Off);
							showWifiHotspotDialog(args.newValue);
						}
					}
				}
			});
		}
		else{
			LOG.W(TAG, "initializeOverride() - FlashController is null");
		}
		
		// Phone state from camera telephony manager
		mCameraTelephonyManager = (CameraTelephonyManager) activity.getComponentManager().getComponent(ICameraTelephonyManager.class);
		if(mCameraTelephonyManager != null)
		{
			// Phone state changes from the camera telephony component queue a call-bit recheck on
			// the worker.
			mCameraTelephonyManager.addPropertyChangedCallback(ICameraTelephonyManager.PhoneState, new PropertyChangedListener<Integer>() {
	
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> args)
				{
					LOG.V(TAG, "PhoneState change:", args.newValue);
					m_WorkerThread.sendMessage(MSG_CHECK_RIL, 0, true);
				}
			});
		}
		
	}
	/**
	 * Used only on the small phone-call dialog path; each call state change queues a call-bit
	 * recheck.
	 */
	PhoneStateListener m_phoneStateListener = new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			LOG.V(TAG, "onCallState:" + state);
			m_WorkerThread.sendMessage(MSG_CHECK_RIL, 0, true);
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	
	// Returns true if the file holds the integer 1
	private boolean isChecked(String path) {
		// A null result or any value other than 1 counts as off.
		Integer val = FileUtility.readInteger(path);
		return val != null && val.intValue() == 1;
	}
	
	// Update combined disable status and disable or enable flash control
	final void onDisableStatusUpdated(int disableStatus, int pendingDisableStatus)
	{
		// Updates that arrive while paused are dropped entirely, so the mask stays at the zero the
		// pause handler set.
		if(!getCameraActivity().isActivityPaused.getValue())
		{
			if (m_FlashController == null)
			{
				m_FlashController = this.getUIComponent(IFlashController.class);
				if (m_FlashController == null)
				{
					LOG.W(TAG, "onDisableStatusUpdated() - No IFlashController");
					return;
				}
			}
			
			// While no hold is taken here, the toast decision is redone so it reflects whether
			// something else has already disabled flash.
			if (m_FlashDisabledHandle == null)
				m_NeedShowWarningToast = null;
			
			if (m_NeedShowWarningToast == null)
				m_NeedShowWarningToast = !m_FlashController.getProperty(IFlashController.PROPERTY_IS_FLASH_DISABLED);
			LOG.V(TAG,"onDisableStatusUpdated() - m_NeedShowWarningToast = "+m_NeedShowWarningToast);
			// Combine disable status
			m_DisableStatus = (m_DisableStatus & ~pendingDisableStatus) | disableStatus;
			
			// Decide should disable flash-control or not
			boolean shouldDisableFlash = (m_DisableStatus != 0);
			
			// Is flash-control disabled?
			boolean isDisabled = (m_FlashDisabledHandle != null);
			
			// Acts only when the mask crosses between zero and nonzero relative to whether a hold
			// exists.
			if (isDisabled != shouldDisableFlash)
			{
				if (shouldDisableFlash)
				{
					// The CMCC hotspot path takes no handle. It forces Off only if flash is not
					// already Off and the access point reports enabled, and the dialog's negative
					// button takes the hold later. Until then the handle stays null, so each later
					// nonzero update reaches this branch again.
					if(FeatureConfig.isCMCC() && (m_DisableStatus & 1) != 0)
					{
						if(!m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_MODE).equals(FlashMode.Off))
						{
							if(m_WifiApManager.isWifiApEnabled())
							{
								FlashMode oldFlashMode = m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_MODE);
								m_FlashController.setFlashMode(FlashMode.Off);
								LOG.V(TAG, "onDisableStatusUpdated() - show Flashlight Disable Dialog");
								showWifiHotspotDialog(oldFlashMode);
							}
						}
					}
					else
					{
						// If preview is not running yet, the first-preview callback shows the
						// toast instead.
						m_FlashDisabledHandle = m_FlashController.disableFlash();
						if (getCameraActivity().isPreviewStarted.getValue())
							showWarningToast();
					}
				}
				else
				{
					// Enable flash control if handle exist
					if (m_FlashDisabledHandle != null)
					{
						m_FlashController.enableFlash(m_FlashDisabledHandle);
						m_FlashDisabledHandle = null;
					}
					
					if(FeatureConfig.isCMCC())
					{
						// The saved mode is restored only when the update that cleared the mask
						// was the hotspot update, whose mask is 1.
						if((pendingDisableStatus == 1))
						{
							if(m_FlashMode != null)
							{
								m_FlashController.setFlashMode(m_FlashMode);
								m_FlashMode = null;
								LOG.V(TAG,"Enable flash and Set to before mode");
							}
						}
					}
				}
			}
		}
	}

	
	
	// Show flashlight disabled warning toast
	final void showWarningToast()
	{
		// The controller is looked up again if it was missing at initialization.
		if (m_FlashController == null)
		{
			m_FlashController = this.getUIComponent(IFlashController.class);
			if (m_FlashController == null)
			{
				LOG.W(TAG, "showWarningToast() - No IFlashController");
				return;
			}
		}
		
		SupportState flashSupport = m_FlashController.getProperty(IFlashController.PROPERTY_FLASH_SUPPORT_STATE);
		
		// Show only when the activity is active, flash is supported and the warning is needed
		if (!getCameraActivity().isActivityPaused.getValue() && flashSupport == SupportState.SUPPORT && (m_NeedShowWarningToast == null || m_NeedShowWarningToast == true))
		{
			ToastComponent toastManager = this.getUIComponent(ToastComponent.class);
			if (toastManager == null)
			{
				LOG.W(TAG, "showWarningToast() - No IToastManager interface");
				return;
			}
			
			// Get hint resource
			int hintRes = getRestrictionHint();
			if (hintRes != 0) {
				toastManager.showToast(hintRes);
			}
			
		}
		else
		{
			LOG.V(TAG, "showWarningToast() - No need to show waning toast");
		}
	}
	
	// Show rotatable dialog for wifi hotspot
	final void showWifiHotspotDialog(final FlashMode flashMode)
	{
		// The positive button's listener has an empty body, so choosing yes leaves the hotspot,
		// flash mode and hold unchanged.
		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		};

		// The negative button turns off the hotspot, saves the mode the user wanted for restore
		// when the hotspot bit clears, and takes a flash hold if none is held.
		final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				boolean isdisabled = m_WifiApManager.setWifiApEnabled(null,false);
				LOG.V(TAG, "showWifiHotspotDialog() - disable wifiHotspot  = " + isdisabled);
				m_FlashMode = flashMode;
				if (m_FlashController != null)
				{
					if (m_FlashDisabledHandle == null)
						m_FlashDisabledHandle = m_FlashController.disableFlash();
				}
				else
				{
					LOG.W(TAG, "no m_FlashContorller");
				}
			}
		};
		
		final HtcAlertDialog alertDialog = new HtcAlertDialog.Builder(getCameraActivity())
				.setTitle(R.string.flash_disable_dialog_title)
				.setMessage(R.string.flash_disable_dialog)
				.setPositiveButton(R.string.yes, positiveListener)
				.setNegativeButton(R.string.no, negativeListener)
				.create();

		// The dialog is shown only through the rotate dialog manager; without it, only an error is
		// logged.
		IRotateDialogManager dialogManager = getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
		if (dialogManager != null)
		{
			dialogManager.showDialog(alertDialog);
			return;
		}

		LOG.E(TAG, "showWifiHotspotDialog() - Cannot find IRotateDialogManager interface");
	}

	// Start watching files
	final void startFileObservers()
	{
		// Does nothing once the component is no longer running. The observer is created once and
		// reused across pause and resume cycles.
		if (!this.isRunning())
			return;
		
		// Wifi hotspot
		try
		{
			if (m_FileObserverForWifiHotSpot == null)
			{
				m_FileObserverForWifiHotSpot = new FileObserver("/sys/camera_led_status/led_hotspot_status", FileObserver.MODIFY)
				{
					@Override
					public void onEvent(int event, String path)
					{
						// Each modification of the hotspot status file queues a hotspot recheck on
						// the worker rather than reading the file here.
						m_WorkerThread.sendMessage(MSG_CHECK_WIFI_HOTSPOT, 0, true);
						
					}
				};
			}
			m_FileObserverForWifiHotSpot.startWatching();
		}
		catch (Throwable ex)
		{
			// A failure to watch is only logged; the hotspot bit is then updated only by full
			// rechecks such as the one on resume.
			LOG.E(TAG, "Cannot start watching file '/sys/camera_led_status/led_hotspot_status'", ex);
		}
	}
	
	// Stop watching files
	final void stopFileObservers()
	{
		// GSM/RIL
		if (m_FileObserverForRIL != null)
			m_FileObserverForRIL.stopWatching();
		
		// Wifi hotspot
		if (m_FileObserverForWifiHotSpot != null)
			m_FileObserverForWifiHotSpot.stopWatching();
		
		// WiMAX
		if (m_FileObserverForWiMax != null)
			m_FileObserverForWiMax.stopWatching();
	}
}
