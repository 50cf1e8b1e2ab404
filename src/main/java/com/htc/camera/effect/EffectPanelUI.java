/*
 * Runs the effect button in the capture UI and the popup list of effects it opens.
 * initializeOverride subscribes to activity properties (action screen state, camera mode and type,
 * capture UI, settings menu, pause, preview) and to effect-manager and Zoe properties, and these
 * show, hide, enable or restyle the button or refresh the list adapter. With no action screen
 * open, a click toggles a PopupBubble whose list is built on first use by initializeUI. With a
 * CommonActionScreen open, a click hands the last captured media to a photo enhancer or video
 * trimmer activity. Whether those editors exist is probed once and cached in nullable Booleans.
 */
package com.htc.camera.effect;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.htc.camera.CameraMode;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.component.Component;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.widget.PopupBubble;
import com.htc.camera.zoe.IZoeController;

import java.util.List;

@SuppressWarnings("deprecation")
public class EffectPanelUI extends BaseUIComponent {
	/**
	 * Owned by this component and bound to the activity's property in initializeOverride. Only the
	 * popup listeners in initializeUI change it, stepping Opening then Opened and Closing then
	 * Closed, so observers see both the transitional and the final state.
	 */
	final Property<UIState> effectPanelState = Property.create("EffectPanelUI.EffectPanelState", 2, this, UIState.Closed);
	
	public EffectPanelUI(HTCCamera activity) {
		// Registers under the name "Effect Panel"; the remaining arguments go straight to
		// BaseUIComponent.
		super("Effect Panel", true, activity, 0);
	}
	
	//===============================================================
	// Basic flow
	//===============================================================
	
	//---------------------------------------------------------------
	// OnInitializing
	//---------------------------------------------------------------
	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		
		final HTCCamera activity = getCameraActivity();
		// Ties this component's panel state to the activity's property of the same name, so other
		// components can watch the panel through the activity.
		activity.bindProperties(this.effectPanelState, activity.effectPanelState);
		
		// Either lookup may return null. Every later use of these fields checks for null, and
		// without an effect manager the effect-list callbacks below are never attached.
		this.m_EffectManager = this.getUIComponent(IEffectManager.class);
		this.m_ZoeController = this.getUIComponent(IZoeController.class);
		
		// Lets onMonitoredComponentAdded attach the isUIHidden listener once a CommonActionScreen
		// exists.
		this.startMonitoringComponent(CommonActionScreen.class);
		
		// initialize
		EffectPanelAdapter.initialize(activity);
		
		// add button
		this.m_EffectButton = activity.getCaptureUiContainer().findViewById(R.id.effect_btn);
		this.m_EffectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEffectButtonClicked();
			}
		});
		
		// close Effect when app is deactivated
		activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<com.htc.camera.base.EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<com.htc.camera.base.EventArgs> key, com.htc.camera.base.EventArgs e) {
				// The popup is null until initializeUI has run. Only the popup is closed here; the
				// button's visibility is left unchanged, unlike closeUI.
				if (m_EffectPopup != null)
					m_EffectPopup.close();
			}
		});
		
		// close Effect when camera is restarting
		activity.restartingCameraEvent.addHandler(new com.htc.camera.event.EventHandler<com.htc.camera.event.EventArgs>() {
			@Override
			public void onEventReceived(Event<com.htc.camera.event.EventArgs> sender, Object eventSource, com.htc.camera.event.EventArgs e) {
				closeUI();
			}
		});
		
		// close Effect when camera mode is changed
		final PropertyChangedListener closePanelListener = new PropertyChangedListener() {
			@Override
			public void onPropertyChanged(Property property, PropertyChangedEventArgs e) {
				closeUI();
			}
		};
		
		// update effect button visibility depends on ActionScreen
		// update button content
		activity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
				switch (e.newValue) {
				case Opening: {
					final CameraMode cameraMode = getCameraMode();
					
					// check existence of products
					if (cameraMode == CameraMode.Photo) {
						// The cache is three-state: null means not probed yet. The first Opening
						// in Photo mode asks PackageManager for the enhancer activity and stores
						// true or false, and later openings reuse that answer. When the enhancer
						// is missing, the method returns before the button is shown or
						// m_ActionScreen is set.
						if (m_HasPhotoEnhancer == null) {
							PackageManager packageManager = getCameraActivity().getPackageManager();
							ComponentName name = new ComponentName("com.htc.album", "com.htc.photoenhancer.PhotoEnhancer");
							try {
								packageManager.getActivityInfo(name, PackageManager.GET_META_DATA);
								m_HasPhotoEnhancer = true;
							} catch (PackageManager.NameNotFoundException e1) {
								LOG.E(TAG, "Cannot find com.htc.photoenhancer in this device");
								m_HasPhotoEnhancer = false;
							}
						}
						if (!m_HasPhotoEnhancer) {
							LOG.E(TAG, "No photo enhancer on the system");
							return;
						}
					} else if (cameraMode == CameraMode.Video) {
						// Video mode probes the same way, but checks whether the trim intent
						// action resolves to any activity instead of looking up a fixed component.
						if (m_HasVideoTrimmer == null) {
							Intent intent = new Intent("com.htc.trimslow.intent.action.TRIM");
							if (intent.resolveActivity(getCameraActivity().getPackageManager()) != null) {
								LOG.E(TAG, "\"com.htc.trimslow.intent.action.TRIM\" intent action resolved!");
								m_HasVideoTrimmer = true;
							} else {
								LOG.E(TAG, "Cannot find com.htc.video in this device");
								m_HasVideoTrimmer = false;
							}
						}
						if (!m_HasVideoTrimmer) {
							LOG.E(TAG, "No video trimmer on the system");
							return;
						}
					}
					
					// Only a CommonActionScreen gets the button. Any other ActionScreen
					// implementation leaves m_ActionScreen as it was, normally null after the
					// previous Closed.
					ActionScreen actionScreen = getUIComponent(ActionScreen.class);
					if (actionScreen instanceof CommonActionScreen) {
						m_ActionScreen = (CommonActionScreen) actionScreen;
						
						// Enablement is recomputed first and the button is shown only when an
						// effect manager exists. The background is then switched to the edit or
						// trim look for the current mode.
						updateEffectButtonAvailability();
						
						IEffectManager effectManager = getUIComponent(IEffectManager.class);
						if (effectManager != null) {
							EffectPanelUI.this.showUI(m_EffectButton, true, true);
						}
						updateEffectButtonContent();
					}
					break;
				}
				case Closed:
					// Clearing the reference makes a later click in action-screen mode only log an
					// error. closeUI then hides the button and any open popup; the background is
					// left as it is, because updateEffectButtonContent changes it only while the
					// screen is Opening or Opened.
					m_ActionScreen = null;
					
					updateEffectButtonAvailability();
					updateEffectButtonContent();
					closeUI();
					break;
				default:
					break;
				}
			}
		});
		activity.cameraMode.addChangedCallback(closePanelListener);
		
		// close Effect when camera type is changed
		activity.cameraType.addChangedCallback(closePanelListener);
		
		if (this.m_EffectManager != null) {
			// update current effect on effect list view
			this.m_EffectManager.currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e) {
					// The adapter does not exist before initializeUI. That is safe to skip because
					// initializeUI seeds a new adapter with the manager's current effect and list.
					if (m_EffectListAdapter != null) {
						m_EffectListAdapter.setCurrentEffect(e.newValue);
					}
				}
			});
			
			// disable effect button when auto scene mode is select/un-select
			this.m_EffectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
				@Override
				public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e) {
					// The chosen scene decides enablement when no action screen is open; see
					// updateEffectButtonAvailability.
					updateEffectButtonAvailability();
				}
			});
			
			// update effect list view
			this.m_EffectManager.effectList.addChangedCallback(new PropertyChangedListener<List<EffectBase>>() {
				@Override
				public void onPropertyChanged(Property<List<EffectBase>> property, PropertyChangedEventArgs<List<EffectBase>> e) {
					if (m_EffectListAdapter != null) {
						m_EffectListAdapter.updateEffectList(e.newValue);
					}
				}
			});
		}
		
		// update effect popup visibility
		activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				// The button and popup follow the capture UI: openUI when it opens, closeUI when
				// it closes.
				if (e.newValue)
					openUI();
				else {
					closeUI();
				}
			}
		});
		
		this.legacyTriggers.add(new Trigger(activity.isActivityPaused, true) {
			@Override
			protected void onEnter() {
				// close Effect when app is paused
				if (m_EffectPopup != null)
					m_EffectPopup.close();
			}
		});
		
		this.legacyTriggers.add(new Trigger(activity.isPreviewStarted, true) {
			@Override
			protected void onEnter() {
				openUI();
			}
		});
		
		// hide effect button when settings menu is shown
		activity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
				// Only a fully Closed settings menu calls openUI; Opening, Opened and Closing all
				// hide the button and close the popup.
				if (e.newValue == UIState.Closed)
					openUI();
				else
					closeUI();
			}
		});
		
		// disable effect button when Zoe is active
		if (this.m_ZoeController != null) {
			this.m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					// Enablement is recomputed on every Zoe change, because an active Zoe disables
					// the button outright.
					updateEffectButtonAvailability();
				}
			});
		}
		
		// Update effect button availability
		this.updateEffectButtonAvailability();
	}
	
	@Override
	protected void deinitializeOverride() {
		// Destroys the properties created with this component as owner, including
		// effectPanelState, before the base class tears down.
		Property.destroyAllProperties(this);

		super.deinitializeOverride();
	}
	
	//---------------------------------------------------------------
	// OnShowing/OnHiding
	//---------------------------------------------------------------
	final void openUI() {
		final HTCCamera activity = getCameraActivity();
		
		// While the activity is paused, nothing is changed.
		if (activity.isActivityPaused.getValue())
			return;
		
		// Ignore if setting menu is shown
		if (activity.settingsMenuState.isValueEquals(UIState.Closed)) {
			switch (activity.takingPictureState.getValue()) {
			case Processing:
			case Starting:
				break;
				
			default:
				switch (activity.recordingState.getValue()) {
				case Started:
				case Starting:
				case Stopping:
				default:
					break;
				}
				break;
			}
		}
	}
	
	final void closeUI() {
		// close UI
		this.showUI(this.m_EffectButton, false, false);
		if (this.m_EffectPopup != null) {
			this.m_EffectPopup.close();
		}
	}
	
	//===============================================================
	// Button
	//===============================================================
	
	//-------------------------------------------------------------
	// Button enablement
	//-------------------------------------------------------------
	final void updateEffectButtonAvailability() {
		// Worked cases: with Zoe inactive, an effect manager present and no action screen, the
		// button is enabled when the scene is null, AutoScene or SmartSceneDetectorScene, and
		// disabled for any other scene. With an action screen open it is enabled whatever the
		// scene. With Zoe active, or with no effect manager, it is disabled.
		if (this.m_EffectButton != null) {
			boolean isEnabled = false;
			if ((this.m_ZoeController == null || !this.m_ZoeController.isZoeActive.getValue()) && this.m_EffectManager != null) {
				if (!this.getCameraActivity().isActionScreenOpen()) {
					EffectBase currentScene = this.m_EffectManager.currentScene.getValue();
					
					// Enable effect button in auto scene mode only
					isEnabled = currentScene == null || currentScene instanceof AutoScene || currentScene instanceof SmartSceneDetectorScene;
				} else {
					isEnabled = true;
				}
			}
			this.m_EffectButton.setEnabled(isEnabled);
		}
	}
	
	final void updateEffectButtonContent() {
		Property<UIState> actionScreenState = getCameraActivity().actionScreenState;
		// The background changes only while the action screen is Opening or Opened. Photo mode
		// gets the edit selector, Video mode the trim selector, and any other mode keeps its
		// previous background.
		if (actionScreenState.getValue() == UIState.Opened || actionScreenState.getValue() == UIState.Opening) {
			switch (this.getCameraMode()) {
			case Photo:
				this.m_EffectButton.setBackgroundResource(R.drawable.btn_edit_selector);
				break;
			case Video:
				this.m_EffectButton.setBackgroundResource(R.drawable.btn_trim_selector);
				break;
			default:
				break;
			}
		}
	}
	
	final void onEffectButtonClicked() {
		// Clicks on a hidden or invisible button are ignored.
		if (this.m_EffectButton == null || this.m_EffectButton.getVisibility() != View.VISIBLE)
			return;
		
		// Without an action screen, the click toggles the effect popup. Otherwise the action
		// screen runs the Runnable, which sends the camera thread's last media to the enhancer
		// (photo) or the trimmer (video).
		if (!getCameraActivity().isActionScreenOpen()) {
			this.togglePanel(true);
		} else {
			if (this.m_ActionScreen != null) {
				this.m_ActionScreen.performAction(new Runnable() {
					@Override
					public void run() {
						final MediaInfo lastMediaInfo = getCameraThread().getLastMediaInfo();
						if (lastMediaInfo != null && lastMediaInfo.filePath != null) {
							if (!lastMediaInfo.isVideo()) {
								EffectPanelUI.this.startPhotoEnhancer(lastMediaInfo);
							} else {
								EffectPanelUI.this.startVideoTrimmer(lastMediaInfo);
							}
						} else {
							// With no media or no file path, the action screen is reset by
							// clearing its action and restarting its auto-close timer, the same
							// recovery used when launching an editor fails.
							LOG.E(TAG, "No media information to perform action");
							
							// Reset action screen
							if (m_ActionScreen != null) {
								m_ActionScreen.clearAction();
								m_ActionScreen.startAutoCloseTimer();
							}
						}
					}
				});
			} else {
				LOG.E(TAG, "No action screen to perform action");
			}
		}
	}
	
	final void startPhotoEnhancer(MediaInfo mediaInfo) {
		LOG.V(TAG, "startPhotoEnhancer(" + mediaInfo.getFullPath() + ")");
		
		try {
			IDualCameraController dualCameraCtrl = this.getComponent(IDualCameraController.class);
			
			Intent intent = new Intent();
			// The joint editor is launched only when a dual-camera controller exists, dual camera
			// is enabled and the capture style is HumanJoint. It receives the content URI with its
			// MIME type and the path under "FilePath", while the enhancer branch uses the key
			// "filePath".
			if (dualCameraCtrl != null &&
				dualCameraCtrl.isDualCameraEnabled.getValue() &&
				dualCameraCtrl.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)) {
				LOG.V(TAG, "startPhotoEnhancer() - Start human-joint editor");
				
				intent.setAction("com.htc.intent.action.JOINT");
				intent.setDataAndType(mediaInfo.contentUri, mediaInfo.getMimeType());
				intent.putExtra("FilePath", mediaInfo.getFullPath());
			} else {
				intent.setClassName("com.htc.album", "com.htc.photoenhancer.PhotoEnhancer");
				intent.setData(mediaInfo.contentUri);
				intent.putExtra("filePath", mediaInfo.getFullPath());
				// The "degree" extra is always sent as 0.
				int orientation = 0;
				intent.putExtra("degree", orientation);
				
				// Enter retouch mode directly in front camera mode
				
				if (this.getCameraType().isFrontCamera() && this.getCameraMode() == CameraMode.Photo) {
					LOG.V(TAG, "startPhotoEnhancer() - Enter retouch mode directly");
					intent.putExtra("com_htc_photoenhancer_key_edit_mode", 3);
				}
			}
			
			// The caller-package extra is added in both branches.
			intent.putExtra("com_htc_photoenhancer_key_caller_package", "com.htc.camera");
			
			// Start Photo Enhancer
			getCameraActivity().startActivity(intent);
		} catch (Throwable t) {
			LOG.E(TAG, "Cannot start photo enhancer", t);
			
			// Reset action screen
			if (m_ActionScreen != null) {
				m_ActionScreen.clearAction();
				m_ActionScreen.startAutoCloseTimer();
			}
		}
	}
	
	final void startVideoTrimmer(MediaInfo mediaInfo) {
		LOG.V(TAG, "startVideoTrimmer(" + mediaInfo.getFullPath() + ")");
		
		try {
			Intent intent = new Intent("com.htc.trimslow.intent.action.TRIM");
			// The trimmer gets the content URI as a string extra named "data", not as the intent's
			// data URI.
			intent.putExtra("data", mediaInfo.contentUri.toString());
			getCameraActivity().startActivity(intent);
		} catch (Throwable t) {
			LOG.E(TAG, "Cannot start photo enhancer", t);
			
			// Reset action screen
			if (m_ActionScreen != null) {
				m_ActionScreen.clearAction();
				m_ActionScreen.startAutoCloseTimer();
			}
		}
	}
	
	/**
	 * Message code sent when the popup opens, when the UI rotates while it is open and when the
	 * list is touched; removed when the popup closes or is touched outside.
	 */
	private static final int MSG_AUTO_CLOSE = 10001;
	
	private void togglePanel(boolean autoClose) {
		HTCCamera activity = this.getCameraActivity();
		// Does nothing while the activity is paused.
		if (activity.isActivityPaused.getValue())
			return;

		// During autofocus, the panel opens only when getFocusingState() returns 1. Any other
		// value closes an open popup and returns. When autofocus is not running, a blocked capture
		// UI stops the toggle instead.
		if (activity.isAutoFocusing.getValue()) {
			if (activity.getFocusingState() != 1) {
				if(m_EffectPopup!=null)
					m_EffectPopup.close();
				LOG.W(TAG, "ignore open togglePanel FocusingState:"+activity.getFocusingState());
				return;
			}
		}
		else if (this.isCaptureUIBlocked()) {
			LOG.W(TAG, "ignore open togglePanel isCaptureUIBlocked");
			return;
		}
		
		// Builds the popup and list on the first call; later calls return at once because the list
		// view already exists.
		this.initializeUI();
		
		if (this.m_EffectPopup.isOpen()) {
			this.m_EffectPopup.close();
		} else {
			// Other components are told that a popup is opening before this one is shown.
			activity.popupOpeningEvent.raise(this, EventArgs.empty);
			
			// The first open skips scrolling. Later opens jump to the current effect without
			// animation.
			if (!this.m_IsFirstPanelOpen) {
				this.ensureEffectItemVisible(false);
			} else {
				this.m_IsFirstPanelOpen = false;
			}
			
			this.m_EffectPopup.setExpandDirection(PopupBubble.ExpandDirection.Left);
			// expand with respect to effect button.
			this.m_EffectPopup.open((View)m_EffectButton.getParent(), getDimension(R.dimen.btn_padding_bottom), 0);
		}
	}
	
	//===============================================================
	// Configurations
	//===============================================================
	
	//---------------------------------------------------------------
	// Fake UI Rotation
	//---------------------------------------------------------------
	@Override
	protected void onEnteringFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
		// On entering the fake rotation only the button is rotated; the list orientation is
		// updated on exit.
		this.rotateView(this.m_EffectButton, oldRotation, 0);
	}
	
	@Override
	protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
		this.rotateView(this.m_EffectButton, oldRotation, newRotation);
		this.updateEffectListOrientation(newRotation);
	}
	
	//---------------------------------------------------------------
	// UI Rotation
	//---------------------------------------------------------------
	@Override
	protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {		
		// The list follows the new rotation. If the popup is open, MSG_AUTO_CLOSE is sent again
		// with the same arguments used for list touches.
		this.updateEffectListOrientation(newRotation);
		
		if (this.m_EffectPopup != null && this.m_EffectPopup.isOpen()) {
			this.sendMessage(this, MSG_AUTO_CLOSE, 0, 0, null, 5000L, true);
		}
		
		this.rotateView(this.m_EffectButton, newRotation);
	}
	
	//-------------------------------------------------------------
	// Monitored components
	//-------------------------------------------------------------
	@Override
	protected void onMonitoredComponentAdded(Component component) {
		super.onMonitoredComponentAdded(component);

		// The listener is attached once: monitoring stops right after the first CommonActionScreen
		// is found.
		if (component instanceof CommonActionScreen) {
			final CommonActionScreen actionScreen = (CommonActionScreen) component;
			actionScreen.isUIHidden.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
					// Hidden changes are ignored while the action screen is Closing or Closed.
					if (EffectPanelUI.this.getCameraActivity().actionScreenState.getValue() != UIState.Closing
						&& EffectPanelUI.this.getCameraActivity().actionScreenState.getValue() != UIState.Closed) {
						CameraMode cameramode = EffectPanelUI.this.getCameraMode();
						// Photo mode needs a cached enhancer result of true, Video mode a cached
						// trimmer result of true, and any other mode passes. A null cache counts
						// as unavailable, so in Photo mode before any probe the button is left
						// alone.
						if (cameramode == CameraMode.Photo
							? m_HasPhotoEnhancer != null && m_HasPhotoEnhancer.booleanValue()
							: cameramode != CameraMode.Video
							|| m_HasVideoTrimmer != null && m_HasVideoTrimmer.booleanValue()) {
							
							IEffectManager effectManager = EffectPanelUI.this.getUIComponent(IEffectManager.class);
							if (effectManager != null) {
								// The button is shown when the action screen's UI is not hidden,
								// and hidden when it is.
								EffectPanelUI.this.showUI(m_EffectButton, !e.newValue, false);
							}
						}
					}
				}
			});
			this.stopMonitoringComponent(CommonActionScreen.class);
		}
	}
	
	//===============================================================
	// Effect panel
	//===============================================================
	
	//-------------------------------------------------------------
	// Initializing
	//-------------------------------------------------------------
	private void initializeUI() {
		// The list view reference marks the one-time build; once it is set, nothing is rebuilt.
		if (this.m_EffectListView != null)
			return;

		final HTCCamera activity = this.getCameraActivity();

		this.m_EffectPopup = new PopupBubble(activity);
		// This first size is replaced by WRAP_CONTENT once the content view is set below.
		this.m_EffectPopup.setSize(this.getDimension(R.dimen.effect_popup_w), -2);

		this.m_EffectPopup.setOnClosedListener(new PopupBubble.OnClosedListener() {
			public void onClosed(PopupBubble popup) {
				// Any pending auto-close message is cancelled before the state steps through
				// Closing to Closed.
				EffectPanelUI.this.removeMessages(MSG_AUTO_CLOSE);
				EffectPanelUI.this.effectPanelState.setValue(UIState.Closing);
				EffectPanelUI.this.effectPanelState.setValue(UIState.Closed);
			}
		});
		this.m_EffectPopup.setOnOpenListener(new PopupBubble.OnOpenListener() {
			public void onOpen(PopupBubble popup) {
				// Opening schedules MSG_AUTO_CLOSE and then steps the state through Opening to
				// Opened.
				EffectPanelUI.this.sendMessage(EffectPanelUI.this, MSG_AUTO_CLOSE, 5000L, true);
				EffectPanelUI.this.effectPanelState.setValue(UIState.Opening);
				EffectPanelUI.this.effectPanelState.setValue(UIState.Opened);
			}
		});
		this.m_EffectPopup.setOnOutsideTouchListener(new PopupBubble.OnOutsideTouchListener() {
			public void onOutsideTouch(View v, MotionEvent event) {
				// A touch outside cancels the pending auto-close and forwards the event to the
				// activity's popupOutsideTouchEvent.
				EffectPanelUI.this.removeMessages(MSG_AUTO_CLOSE);
				EffectPanelUI.this.getCameraActivity().popupOutsideTouchEvent.raise(this, new MotionEventArgs(event));
			}
		});

		// initialize effect list view
		this.m_EffectListViewContainer = (RotateRelativeLayout) activity.getCaptureUiContainer().findViewById(R.id.effect_list_wrapper);
		this.m_EffectListView = (ListView) this.m_EffectListViewContainer.findViewById(R.id.effect_list_view);
		((ViewGroup) this.m_EffectListViewContainer.getParent()).removeView(this.m_EffectListViewContainer);

		this.m_EffectPopup.setContentView(this.m_EffectListViewContainer);
		this.m_EffectPopup.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.m_EffectListViewContainer.setVisibility(View.VISIBLE);

		IEffectManager effectManager = this.getUIComponent(IEffectManager.class);
		if (effectManager != null) {
			// The adapter starts from the manager's current list, the current rotation and the
			// current effect. Without an effect manager it stays null.
			this.m_EffectListAdapter = new EffectPanelAdapter(this.getCameraActivity(), effectManager.effectList.getValue());
			this.m_EffectListAdapter.setRotation(this.getUIRotation());
			this.m_EffectListAdapter.setCurrentEffect(effectManager.currentEffect.getValue());
			this.m_EffectListView.setAdapter(this.m_EffectListAdapter);
		}

		// The custom item selector is set only on devices without trackball focus.
		if (!DisplayDevice.supportTrackBallFocus())
			this.m_EffectListView.setSelector(R.drawable.effect_item_bkg);

		this.m_EffectListView.setAdapter(this.m_EffectListAdapter);
		this.m_EffectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_EffectManager != null) {
					// The clicked position indexes the manager's current list, which the
					// effectList callback also feeds to the adapter. A null list, or a blocked
					// capture UI, means the click does nothing.
					List<EffectBase> availableList = m_EffectManager.effectList.getValue();
					EffectBase clickedEffect = null;
					if (availableList != null)
						clickedEffect = availableList.get(position);

					// Select effect
					if (clickedEffect != null && !isCaptureUIBlocked()) {
						// Clicking the effect already in use closes the popup. Any other effect is
						// selected by its class, the list is redrawn, and the new item is scrolled
						// into view smoothly.
						if (!m_EffectManager.currentEffect.isValueEquals(clickedEffect)) {
							m_EffectManager.setCurrentEffect(clickedEffect.getClass());
							m_EffectListAdapter.notifyDataSetChanged();
							ensureEffectItemVisible(true);
						} else {
							m_EffectPopup.close();
						}
					}
				}
			}
		});
		this.m_EffectListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Each touch on an open popup sends MSG_AUTO_CLOSE again. Returning false leaves
				// scrolling and item clicks to the list view.
				if (EffectPanelUI.this.m_EffectPopup.isOpen()) {
					EffectPanelUI.this.sendMessage(EffectPanelUI.this, MSG_AUTO_CLOSE, 0, 0, null, 5000L, true);
				}
				return false;
			}
		});

		// set effect list view with current rotation
		this.updateEffectListOrientation(this.getUIRotation());
	}

	/**
	 * Set when the action screen reaches Opening as a CommonActionScreen, and cleared when it
	 * reaches Closed.
	 */
	CommonActionScreen m_ActionScreen;

	View m_EffectButton;
	PopupBubble m_EffectPopup;
	private RotateRelativeLayout m_EffectListViewContainer;
	private ListView m_EffectListView;
	EffectPanelAdapter m_EffectListAdapter;
	/**
	 * True until the popup's first open; togglePanel clears it on that open.
	 */
	private boolean m_IsFirstPanelOpen = true;
	
	/**
	 * The null, true or false cache for the photo enhancer, filled on the first Photo-mode
	 * action-screen opening; the trimmer field below works the same way for Video mode.
	 */
	Boolean m_HasPhotoEnhancer;
	Boolean m_HasVideoTrimmer;

	IEffectManager m_EffectManager;
	
	private IZoeController m_ZoeController;
	
	//-------------------------------------------------------------
	// Update logic
	//-------------------------------------------------------------
	private void updateEffectListOrientation(UIRotation newRotation) {
		if (this.m_EffectListView != null) {
			if (this.m_EffectListAdapter != null) {
				// The adapter gets the raw rotation, while the container gets only one of the two
				// landscape values.
				this.m_EffectListAdapter.setRotation(newRotation);
			}
			UIRotation listviewRotation;
			// Landscape and InversePortrait map to Landscape; Portrait and every other value map
			// to InverseLandscape.
			if (newRotation == UIRotation.Landscape || newRotation == UIRotation.InversePortrait) {
				listviewRotation = UIRotation.Landscape;
			} else {
				listviewRotation = UIRotation.InverseLandscape;
			}
			this.m_EffectListViewContainer.setRotation(listviewRotation);
		}
	}
	
	/**
	 * Requires initializeUI to have built the list; both callers run after it. Worked case with
	 * rows 3 to 7 visible: current index 3 scrolls to 2 and index 0 stays at 0. Index 8 scrolls
	 * smoothly to min(count-1, 9), or jumps to 7 without animation. Index 5 is already visible and
	 * returns. An effect not in the list (index -1) causes no scroll.
	 */
	final void ensureEffectItemVisible(boolean smoothScroll) {
		if (this.m_EffectManager != null) {
			EffectBase currentEffect = this.m_EffectManager.currentEffect.getValue();
			int firstPosition = this.m_EffectListView.getFirstVisiblePosition();
			int lastPosition = this.m_EffectListView.getLastVisiblePosition();
			
			List<EffectBase> effectList = this.m_EffectManager.effectList.getValue();
			if (effectList != null) {
				int currentIndex = effectList.indexOf(currentEffect);
				if (currentIndex >= 0) {
					int scrollTo;
					if (currentIndex <= firstPosition) {
						scrollTo = Math.max(0, currentIndex - 1);
					} else if (currentIndex >= lastPosition) {
						if (smoothScroll) {
							scrollTo = Math.min(this.m_EffectListAdapter.getCount() - 1, currentIndex + 1);
						} else {
							scrollTo = Math.max(0, currentIndex - 1);
						}
					} else {
						// Effect item is already visible
						return;
					}
					
					// Scroll
					if (smoothScroll) {
						this.m_EffectListView.smoothScrollToPosition(scrollTo);
					} else {
						this.m_EffectListView.setSelection(scrollTo);
					}
				}
			}
		}
	}
	
	public void setEffectButtonDisabled(boolean disabled){
		// Only a button that is shown is changed; a later updateEffectButtonAvailability call can
		// override this setting.
		if(m_EffectButton.isShown()){
			m_EffectButton.setEnabled(!disabled);
		}
	}
	
	//-------------------------------------------------------------
	// Messages
	//-------------------------------------------------------------
	@Override
	protected void handleMessage(Message msg) {
		// MSG_AUTO_CLOSE is consumed here and not passed on to the base class; every other message
		// is.
		switch (msg.what) {
		case MSG_AUTO_CLOSE:
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
