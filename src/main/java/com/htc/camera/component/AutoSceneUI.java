/*
 * Works out which automatic scene the camera should show and apply, and publishes it through the
 * scene property, which initializeOverride binds to the activity's autoDetectedScene. Camera state
 * changes feed into checkScene, which recomputes the scene from the current state: activation,
 * pause, picture state, effect, scene, capture mode, dual camera, ZOE, burst settings and self
 * timer. In smart scene detection mode, ASD results arrive as MSG_HTCCALLBACK_RECEIVED messages
 * carrying a type and a WDR flag. handleMessage stores them, and checkScene maps the type to a
 * scene value, a scene-mode tag for the scene controller, and a flash-disable handle for low-light
 * scenes. The controller link is made lazily by linkToController, and entering detection twice
 * without exiting throws.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.IAutoSceneController;
import com.htc.camera.IFlashController;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.effect.SmartSceneDetectorScene;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitCaptureController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.zoe.IZoeController;

public final class AutoSceneUI extends IAutoSceneController {
	//============================================================================================
	// CONSTANTS
	//============================================================================================
	// Message codes
	private static final int MSG_HTCCALLBACK_RECEIVED = 10001;
	/**
	 * Handled here by rerunning checkScene; exitSmartSceneDetectMode also sends this code to the
	 * controller.
	 */
	private static final int MSG_CHECK_SCENE = 10002;
	/**
	 * Used in both directions: linking sends it to the controller with this component as obj, and
	 * receiving it here installs msg.obj as the controller.
	 */
	private static final int MSG_NOTIFY_UI_COMPONENT = 10003;
	
	//============================================================================================
	// FIELDS
	//============================================================================================
	// Scene information
	private AutoSceneController m_AutoSceneController;
	
	// Smart Scene Detection mode
	private boolean m_IsSmartSceneEntered;
	
	/**
	 * Mirrored into the inherited isWdrScene property each time it is reset or a smart-scene check
	 * runs.
	 */
	private boolean m_IsWdrScene = false; 
	/**
	 * Last ASD type from a callback. 0 means no data, and checkScene maps 0 and any value outside
	 * 1..10 to Normal with tag "auto".
	 */
	private int m_AsdType;
	
	// UI components
	IEffectManager m_EffectManager;
	/**
	 * These components may be absent, so every use in checkScene and in the callbacks is
	 * null-guarded.
	 */
	private IZoeController m_ZoeController;
	private ICaptureModeManager m_CaptureModeManager;
	private IDualCameraController m_DualCameraController;
	private ISplitCaptureController m_SplitCaptureController;

	// Controllers
	private IFlashController m_FlashController;

	// Handles
	private Handle m_FlashDisabledHandle;
	
	//============================================================================================
	// PROPERTIES
	//============================================================================================
	final Property<AutoDetectedScene> scene = Property.create("AutoSceneController.AutoDetectedScene", 2, this, AutoDetectedScene.None);
	
	
	//============================================================================================
	// CONSTRUCTOR
	//============================================================================================
	public AutoSceneUI(HTCCamera camera) {
		// Scene logging is switched on right after the base class is set up.
		super("Auto-Scene UI", true, camera, false);
		this.scene.enableLogs(4);
	}
	
	
	//============================================================================================
	// PUBLIC METHODS
	//============================================================================================
	public void enterSmartSceneDetectMode() {
		// Entering twice without an exit in between throws, whereas a second exit only logs a
		// warning.
		LOG.V(TAG, "enterSmartSceneDetectMode()");

		// Check current status
		if (m_IsSmartSceneEntered) {
			LOG.E(TAG, "Re-enter SmartSceneDetect mode");
			throw new IllegalStateException("Re-enter SmartSceneDetect mode");
		}

		// Set flags
		m_IsSmartSceneEntered = true;
		
		// The ASD state is reset before the first check, so this checkScene sees type 0 and, with
		// the smart-scene detector selected, sets Normal and pushes tag "auto".
		scene.setValue(AutoDetectedScene.Normal);
		m_AsdType = 0;  
		m_IsWdrScene = false;
		isWdrScene.setValue(this.propertyOwnerKey, m_IsWdrScene);
		checkScene();

		// Check if current effect is none-effect
		if (m_EffectManager != null && !(m_EffectManager.currentEffect.getValue() instanceof NoneEffect)) {
			LOG.V(TAG, "enterSmartSceneDetectMode() - current effect is not None Effect. Return.");
			m_IsSmartSceneEntered = false;
			scene.setValue(AutoDetectedScene.None);
			return;
		}

		// Start detect
		if (linkToController()) {
			// If linkToController has just found the controller, it has already sent
			// MSG_NOTIFY_UI_COMPONENT ahead of this message.
			sendMessage(m_AutoSceneController, MSG_HTCCALLBACK_RECEIVED);
		} else {
			LOG.E(TAG, "enterSmartSceneDetectMode() - No controller");
		}
	}
	
	/**
	 * Leaving the mode resets the WDR flag and returns flash control before detection is stopped.
	 */
	public void exitSmartSceneDetectMode() {
		LOG.V(TAG, "exitSmartSceneDetectMode()");

		// Check current status
		if (!m_IsSmartSceneEntered) {
			LOG.W(TAG, "Re-exit SmartSceneDetect mode");
			return;
		}
		m_IsWdrScene = false;
		isWdrScene.setValue(this.propertyOwnerKey, m_IsWdrScene);

		// Set flags
		m_IsSmartSceneEntered = false;
		
		// A handle exists only while a low-light scene has disabled flash. It came from
		// m_FlashController, so that controller is non-null here.
		if (m_FlashDisabledHandle != null) {
			m_FlashController.enableFlash(m_FlashDisabledHandle);
			// Clearing the handle lets checkScene disable flash again if a later low-light result
			// arrives.
			m_FlashDisabledHandle = null;
		}
		

		// Stop detect
		if (linkToController()) {
			sendMessage(m_AutoSceneController, MSG_CHECK_SCENE);
		} else {
			LOG.E(TAG, "exitSmartSceneDetectMode() - No controller");
		}
	}
	
	
	//============================================================================================
	// METHOD OVERRIDES
	//============================================================================================
	@Override
	protected void handleMessage(Message msg) {
		// Without a controller, nothing is handled, not even codes that would reach
		// super.handleMessage.
		if (linkToController()) {
			switch (msg.what) {
			case MSG_CHECK_SCENE:
				checkScene();
				break;
			case MSG_HTCCALLBACK_RECEIVED:
				// Results that arrive after exit are dropped, so a stale type cannot overwrite the
				// reset state.
				if (!m_IsSmartSceneEntered) {
					LOG.W(TAG, "SmartSceneDetect mode is not entered. There should be no callbacks.");
					break;
				}
				// Update ASD scene
				if (msg.obj instanceof HtcCallbackEventArgs) {
					// arg1 carries the ASD type, arg2 tells whether it is a WDR scene
					m_AsdType = ((HtcCallbackEventArgs)msg.obj).arg1;
					// Only arg2 equal to 1 marks a WDR scene; any other value clears it.
					m_IsWdrScene = (((HtcCallbackEventArgs)msg.obj).arg2 == 1)?true:false; 
				} else {
					// No callback data
					m_AsdType = 0;
					m_IsWdrScene = false; 
				}
				
				checkScene();
				break;
			case MSG_NOTIFY_UI_COMPONENT:
				// The sender is expected to pass the controller itself in msg.obj. If detection is
				// already active, the callback request is sent again to the new controller.
				m_AutoSceneController = (AutoSceneController) msg.obj;

				if (m_IsSmartSceneEntered) {
					sendMessage(m_AutoSceneController, MSG_HTCCALLBACK_RECEIVED);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected void initializeOverride() {
		// Components must be fetched before the handlers are set up, because
		// setupPropertyChangedCallbacks registers listeners only on the components found here.
		super.initializeOverride();
		
		// Get UI components
		 m_EffectManager = getUIComponent(IEffectManager.class);
		 m_ZoeController = getUIComponent(IZoeController.class);
		 m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
		 m_DualCameraController = getUIComponent(IDualCameraController.class);
		 m_SplitCaptureController = getUIComponent(ISplitCaptureController.class);
		 m_FlashController = getUIComponent(IFlashController.class);
		
		 // Binding forwards every scene change made by this component to the activity-level
		 // property.
		 getCameraActivity().bindProperties(this.scene, getCameraActivity().autoDetectedScene);
		// Setup event handlers
		setupEventHandlers();
		
		// Setup property changed callbacks
		setupPropertyChangedCallbacks();
	}
	
	
	//============================================================================================
	// PRIVATE METHODS
	//============================================================================================
	@SuppressWarnings("unchecked")
	private void setupEventHandlers() {
		HTCCamera cameraActivity = getCameraActivity();

		// Event - Activated
		cameraActivity.addEventHandler(HTCCamera.EVENT_ACTIVATED, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
				
				// Activation re-evaluates from scratch, while deactivation below simply clears the
				// scene.
				checkScene(); 
				
			}
		});
		// Event - Deactivated
		cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
				scene.setValue(AutoDetectedScene.None);
			
				
			}
		});
		
	}
	
	private void setupPropertyChangedCallbacks() {
		HTCCamera cameraActivity = getCameraActivity();
		
		// Data Context - Activity
		PropertyChangedListener<Boolean> activityDataContextCallback = new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				// Pause changes post MSG_CHECK_SCENE back to this component instead of calling
				// checkScene directly, so the check runs from handleMessage.
				sendMessage(AutoSceneUI.this, MSG_CHECK_SCENE, 0, 0, null, 200, true);
				
			}
		};
		
		// Self timer interval
		com.htc.camera.base.PropertyChangedListener settingsDataContextCallback = new com.htc.camera.base.PropertyChangedListener() {
			@Override
			public void onPropertyChanged(Object sender, PropertyKey key, PropertyChangeEventArgs e) {
				// Self-timer changes matter because a non-zero interval rules out ContinuousBurst
				// in checkScene.
				sendMessage(AutoSceneUI.this, MSG_CHECK_SCENE, 0, 0, null, 200, true);
			}
		};
		
		// Effect and scene
		if (m_EffectManager != null) {
			m_EffectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e) {
					
					checkScene();
				}
			});
			
			m_EffectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e) {
					// Check camera mode
					if (getCameraMode() != CameraMode.Photo) {
						LOG.V(TAG, "onPropertyChanged() - Effect change, but not photo mode, return.");
						return;
					}
					
					// Check effect and scene
					if (m_EffectManager.currentScene.getValue() instanceof SmartSceneDetectorScene) {
						if (!(e.newValue instanceof NoneEffect)) {
							LOG.V(TAG, "onPropertyChanged() - Disable Smart Scene Detection by selecting Effect");
							scene.setValue(AutoSceneUI.this, AutoDetectedScene.None);
							exitSmartSceneDetectMode();
						} else {
							LOG.V(TAG, "onPropertyChanged() - Enable Smart Scene Detection by selecting None Effect");
							scene.setValue(AutoSceneUI.this, AutoDetectedScene.Normal);
							if (!m_IsSmartSceneEntered) {
								enterSmartSceneDetectMode();
							} else {
								checkScene();
							}
						}
					} else {
						checkScene();
					}
				}
			});
		}
		// The listeners built above are attached only here, after the effect callbacks.
		cameraActivity.isActivityPaused.addChangedCallback(activityDataContextCallback);
		//Self timer
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL,settingsDataContextCallback);
		// Legacy triggers
		this.legacyTriggers.add(new Trigger(cameraActivity.takingPictureState, TakingPictureState.Ready) {
			@Override
			protected void onEnter() {
				checkScene();
			}
		});
		
		// Dynamic property changed listeners
		this.dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, HTCCamera.PROPERTY_SETTINGS, CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED) {
			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
				checkScene();
			}
		});
		if (m_ZoeController != null) {
			m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					checkScene();
				}
			});
		}
		if (m_DualCameraController != null) {
			m_DualCameraController.isDualCameraEnabled.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					checkScene();
				}
			});
		}
		if (m_CaptureModeManager != null) {
			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {
				@Override
				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> e) {
					checkScene();
				}
			});
		}
		
		// One initial check sets the scene from the state present at initialization.
		checkScene();
	}
	
	/**
	 * Rules are applied in order and the first match wins: activity state, picture state, ZOE,
	 * dual camera, capture mode, effect and scene, and finally burst options. For example, with
	 * the smart-scene detector selected, no effect and m_AsdType 5, the result is Lowlight with
	 * tag "night" and flash disabled.
	 */
	final void checkScene() {
		HTCCamera cameraActivity = getCameraActivity();

		// Check camera mode
		if (cameraActivity.isActivityPaused.getValue() || cameraActivity.isIdle() || (getCameraMode() != CameraMode.Photo) || getCameraType() != CameraType.Main) {
			scene.setValue(AutoDetectedScene.None);
			return;
		}
		
		// Check picture state
		switch (cameraActivity.takingPictureState.getValue()) {
		case Ready:
			break;

		case Starting:
			// Starting always goes on to the checks: the branch without a started self timer
			// breaks, and the other falls through to Preparing, which also breaks.
			if (!cameraActivity.isSelfTimerStarted.getValue()) {
				break;
			}
		case Preparing:
			break;

		default:
			return;
		}
		
		// Check features
		
		// ZOE
		if (m_ZoeController != null && m_ZoeController.isZoeActive.getValue()) {
			scene.setValue(AutoDetectedScene.None);
			return;
		}
		
		// Dual Camera
		if (m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue()) {
			scene.setValue(AutoDetectedScene.None);
			return;
		}
		
		// Capture mode - Panorama, split capture, UFocus
		if (m_CaptureModeManager != null) {
			// A panorama type, or a display name that matches the pattern in characters 0..7 and
			// 9..12, disables auto scene.
			CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
			// Display name compared with the code pattern, skipping the character at index 8
			if (captureMode != null && (captureMode.panoramaType.getValue() != PanoramaType.None 
				|| captureMode.getDisplayName().regionMatches(0, "*#*#3825X#*#*", 0, 8) 
				&& captureMode.getDisplayName().regionMatches(9, "*#*#3825X#*#*", 9, 4))) {
				scene.setValue(AutoDetectedScene.None);
				return;
			}
						
			if(captureMode != null && (! captureMode.splitCaptureType.isNull() || ! captureMode.ufocusType.isNull())){
				scene.setValue(AutoDetectedScene.None);
				return;
			}
		}
		
		// Check scene
		if (m_EffectManager != null) {
			// Check effect
			if (!(m_EffectManager.currentEffect.getValue() instanceof NoneEffect)) {
				scene.setValue(AutoDetectedScene.None);
				return;
			}
			
			// Check scene
			EffectBase currentScene = m_EffectManager.currentScene.getValue();
			// A null scene or AutoScene falls through to the burst checks, just as when there is
			// no effect manager.
			if (currentScene == null || currentScene instanceof AutoScene) {
				// Special scenes - auto
			} else if (currentScene instanceof SmartSceneDetectorScene) {
				isWdrScene.setValue(this.propertyOwnerKey, m_IsWdrScene);
				String asdTag;
				LOG.V(TAG, "checkScene() - The ASD type from htccallback is "+m_AsdType+" , isWdr is "+m_IsWdrScene);
				switch (m_AsdType) {
				case 1:
					scene.setValue(AutoDetectedScene.Normal);
					asdTag = "auto";
					break;
				case 2:
					scene.setValue(AutoDetectedScene.Landscape);
					asdTag = "landscape";
					break;
				case 3:
					scene.setValue(AutoDetectedScene.Macro);
					asdTag = "flowers";
					break;
				case 4:
					scene.setValue(AutoDetectedScene.Snowscape);
					asdTag = "snow";
					break;
				case 5:
					scene.setValue(AutoDetectedScene.Lowlight);
					asdTag = "night";
					break;
				case 6:
					scene.setValue(AutoDetectedScene.Backlight);
					asdTag = "backlight";
					break;
				case 7:
					scene.setValue(AutoDetectedScene.Portrait);
					asdTag = "portrait";
					break;
				case 8:
					scene.setValue(AutoDetectedScene.LowlightPortrait);
					asdTag = "night-portrait";
					break;
				case 9:
					scene.setValue(AutoDetectedScene.PortraitBacklight);
					asdTag = "backlight_portrait";
					break;
				case 10:
					scene.setValue(AutoDetectedScene.Text);
					asdTag = "text";
					break;
				default:
					scene.setValue(AutoDetectedScene.Normal);
					asdTag = "auto";
					break;
				}

				// Disable flash for low-light scenes
				if ((scene.getValue() == AutoDetectedScene.Lowlight)||(scene.getValue() == AutoDetectedScene.LowlightPortrait)) {  
					if ((m_FlashController != null) && (m_FlashDisabledHandle == null)) {
						m_FlashDisabledHandle = m_FlashController.disableFlash();
					}
				} else {  
					// Restore
					if (m_FlashDisabledHandle != null) {
						m_FlashController.enableFlash(m_FlashDisabledHandle);
						m_FlashDisabledHandle = null;
					}
				}

				// Change scene mode
				SceneControllerBase sceneController = getCameraThreadComponent(SceneControllerBase.class);
				if (sceneController != null) {
					LOG.V(TAG, "checkScene() - Change scene mode to '", asdTag, "'");
					sceneController.setScene(asdTag, false);
				} else {
					LOG.W(TAG, "checkScene() - No ISceneController interface to change scene mode");
				}
				return;
			} else {
				scene.setValue(AutoDetectedScene.None);
				return;
			}
		}
		
		// Check - Continuous Burst, Auto Five Shots
		CameraSettings settings = getSettings();
		
		// FiveShots takes priority over ContinuousBurst when both are supported and the thread
		// reports moving objects.
		if (ContinuousBurstController.isSupported(cameraActivity) && settings.isAutoFiveShotsEnabled.getValue() && getCameraThread().hasMovingObjects.getValue()) {
			scene.setValue(AutoDetectedScene.FiveShots);
			
		} else if (ContinuousBurstController.isSupported(cameraActivity) 
				&& (!cameraActivity.isServiceMode()) 
				&& (cameraActivity.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds() == 0)
				&& settings.getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED))
		{
			scene.setValue(AutoDetectedScene.ContinuousBurst);			
		} else {
			scene.setValue(AutoDetectedScene.None);
		}
	}
	
	/**
	 * The controller is cached once found. The link notice is sent only the first time, so later
	 * calls just return true.
	 */
	private boolean linkToController() {
		if (m_AutoSceneController != null) {
			return true;
		} else {
			m_AutoSceneController = getCameraThreadComponent(AutoSceneController.class);

			if (m_AutoSceneController != null) {
				sendMessage(m_AutoSceneController, MSG_NOTIFY_UI_COMPONENT, 0, 0, this);
				return true;
			}
		}
		
		return false;
	}

	
	//============================================================================================
	// OVERRIDES
	//============================================================================================
	@Override
	protected void deinitializeOverride() {

		// Destroy all properties
		Property.destroyAllProperties(this);

		// Set UI components to null
		m_EffectManager = null;
		
		// Properties owned by this component are destroyed before the base class tears down;
		// m_EffectManager is the only component reference cleared.
		super.deinitializeOverride();
	}
}
