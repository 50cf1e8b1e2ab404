/*
 * Decides which one-time hint bubble (QuickTipPopup) the camera screen shows, shows or dismisses
 * it, and records which hints the user has already dismissed. initializeOverride wires callbacks
 * on capture mode, menus, rotation, recording, shutter, pause and intent events, and nearly all of
 * them funnel into showCameraQuickTips. That method walks a fixed priority order and calls one of
 * the per-tip show methods with a visible flag. Each per-tip method builds its popup lazily on
 * show and sets it to null on hide. Its user-dismiss listener marks the tip as seen, persists that
 * through HtcWrapSettings, and calls showCameraQuickTips again so the next tip appears. Seen-state
 * lives in boolean fields, in m_QuickTipsDisabledList, and in CameraSettings counters plus a
 * persisted one-camera step ordinal.
 */
package com.htc.camera.component;

import android.content.ContentResolver;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.IDuoCameraEmbeddedCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.IShoppingCameraController;
import com.htc.camera.shoppingcamera.ShoppingCaptureMode;
import com.htc.camera.splitcapture.ISplitCaptureController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.widget.quicktips.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.settings.provider.HtcWrapSettings;

import java.util.ArrayList;

public class QuickTipsUI extends BaseUIComponent {
	public QuickTipsUI(HTCCamera cameraActivity) {
		super("QuickTipsUI", true, cameraActivity, 0);
	}

    /**
     * Posted from the rotation callback and handled in handleMessage, so the popup is reoriented
     * there rather than inside the property callback.
     */
    private static final int MESSAGEID_SCREEN_ROTATED       = 10001;

	/**
	 * Handle component specific message.
	 */
	@Override
    public void handleMessage(Message msg) {

		switch (msg.what)
        {
            case MESSAGEID_SCREEN_ROTATED:
            {
                // Rotation messages that arrive while the activity is paused or pausing are
                // dropped, so no popup is touched while the activity goes away.
                if(getCameraActivity().isActivityPaused.getValue() || getCameraActivity().isActivityPausing.getValue())
                    return;

                // The swipe tip carries a picture that differs for landscape and portrait, so the
                // picture is swapped before the orientation is reapplied; the other tips only need
                // the orientation.
                if (m_CurrentQuickTips != null && m_CurrentQuickTips == m_CameraSwipeTips) {
                    if (getUIRotation().isLandscape())
                        m_CameraSwipeTips.setImage(getCameraActivity().getResources().getDrawable(R.drawable.gallery_context_menu_tips_land));
                    else
                        m_CameraSwipeTips.setImage(getCameraActivity().getResources().getDrawable(R.drawable.gallery_context_menu_tips_port));
                }

                // Passing m_CurrentQuickTips with no anchor makes rotationChanged use the
                // single-argument setOrientation; a null current tip leaves nothing to do.
                rotationChanged(getUIRotation(), m_CurrentQuickTips);
                return;
            }
            default:
                return;
		}
    }

	/**
	 * Initialize quick tips states and callbacks.
	 */
    @Override
    protected void initializeOverride()
    {
		final HTCCamera cameraActivity = getCameraActivity();
		final CameraSettings settings = getSettings();

		// Each callback registration below is guarded by a null check on its component, so a
		// missing component just means its callback is never added.
		m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
		m_CaptureModeManager = getComponent(ICaptureModeManager.class);
		m_ExpandableMenuUI = getUIComponent(IExpandableMenuUI.class);
		m_RotationManager = getUIComponent(IUIRotationManager.class);
		m_ZoeController = getComponent(IZoeController.class);
		m_SplitCaptureController = getComponent(ISplitCaptureController.class);
		m_DualCameraController = getComponent(IDualCameraController.class);
		m_SwitchCameraCarouselUI = getComponent(ISwitchCameraCarouselUI.class);
		m_ShoppingCameraController = getComponent(IShoppingCameraController.class);
		m_UFocusController = getComponent(IUFocusController.class);

		// A false result (already dismissed) also seeds m_QuickTipsDisabledList through
		// queryTipsNeverShown, so disableQuickTips will not write that key again.
		m_IsOneCamStep1EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step1");
		m_IsOneCamStep2EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step2");
		m_IsOneCamStep3EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step3");
		m_IsOneCamStep5EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step5");
		m_IsOneCamStopRecordingEvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.stoprecording");
		m_IsSwipeCameraTipsEverShown = !queryTipsNeverShown("com.htc.camera.swipecamera");
		m_IsDuoCamSwitchToTipsEverShown = !queryTipsNeverShown("com.htc.camera.duocameraswitchto");
		m_IsDuoCamSwitchBackTipsEverShown = !queryTipsNeverShown("com.htc.camera.duocameraswitchback");
		m_IsShoppingCameraBarCodeTipsEverShown = !queryTipsNeverShown("com.htc.camera.shoppingcamera.barcode");
		m_IsSettingsAutoSelfieTipsEverShown = !queryTipsNeverShown("com.htc.camera.settings.autoselfie");
		m_IsOneCamStopRecordingShowing = false;

		// Both flags start false and are forced true here. As a result showCameraQuickTips never
		// picks the settings tip through its !m_IsSettingsTipsEverShown test, and the grid-menu
		// tip is reached only when the launch count below sets m_ShowGridMenuSmartTips.
		if(!m_IsSettingsTipsEverShown)
			m_IsSettingsTipsEverShown = true;
		if(!m_IsGridMenuTipsEverShown)
			m_IsGridMenuTipsEverShown = true;

		// The saved step is read first. When step one has never been dismissed, the state is reset
		// to STEP1 and written back, which overrides any saved step.
		m_OneCamState = getOneCamState();
		if (!m_IsOneCamStep1EvenShown) {
			m_OneCamState = OneCamQuickTipsState.STEP1;
			setOneCamState(m_OneCamState);
		}

		// Get Camera Mode Change Count (Swipe)
		if (m_IsSwipeCameraTipsEverShown) {
			// The counter is read only once the swipe tip has been dismissed; otherwise
			// m_ModeChangeCount stays -1 and the camera-type callback does not count. A stored 99
			// is excluded even though it exceeds 5; a stored 6, for example, turns the smart swipe
			// tip on.
			m_ModeChangeCount = settings.getInt("pref_camera_mode_change_count", 0);
			if (m_ModeChangeCount != 99 && m_ModeChangeCount > 5)
				m_ShowSwipeCameraSmartTips = true;
		}

		// Get Camera Launch Count (Gridmenu)
		if (m_IsGridMenuTipsEverShown) {
			// Each launch increments and saves the counter unless it is 99. For example, a stored
			// 10 becomes 11 on this launch, exceeds 10, and enables the smart grid-menu tip.
			m_LaunchCount = settings.getInt("pref_camera_launch_count", 0);
			if (m_LaunchCount != 99) {
				m_LaunchCount++;
				settings.set("pref_camera_launch_count", m_LaunchCount);
				if (m_LaunchCount > 10)
					m_ShowGridMenuSmartTips = true;
			}
		}

		// Handler one camera events.
		if (m_CaptureModeManager != null) {
			// Entering a Zoe capture mode asks for the next tip. Leaving one hides the one-camera
			// bubble without user dismissal, which recomputes and saves the step but marks nothing
			// as seen.
			m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new EventHandler<CaptureModeChangeEventArgs>() {
				@Override
				public void onEventReceived(final Object sender, final EventKey<CaptureModeChangeEventArgs> key, final CaptureModeChangeEventArgs e) {

					if (e.captureMode.isZoeMode.getValue()) {
                        showCameraQuickTips(true, false);
					} else if (e.oldCaptureMode.isZoeMode.getValue()) {
                        showOneCamQuickTips(false, false);
                    }
				}
			});
		}

		if (m_ExpandableMenuUI != null) {
			// Any expand or collapse of the menu re-runs the selection, since the settings and
			// auto-selfie tips are only picked while the menu is expanded.
			m_ExpandableMenuUI.isMenuExpanded.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
					showCameraQuickTips(true, false);
				}
			});
		}

		// Handler screen rotation.
		if (m_RotationManager != null) {
			m_RotationManager.rotation.addChangedCallback(new PropertyChangedListener<UIRotation>() {
				@Override
				public void onPropertyChanged(final Property<UIRotation> property, final PropertyChangedEventArgs<UIRotation> e) {
                    // Posts MESSAGEID_SCREEN_ROTATED to this component with 300L as its delay
                    // argument, so the popup is reoriented later in handleMessage instead of
                    // inside this callback.
                    sendMessage(QuickTipsUI.this, MESSAGEID_SCREEN_ROTATED, 300L, true);
				}
			});
		}

		//Shopping UI related
		if (m_ShoppingCameraController != null) {
			m_ShoppingCameraController.isShoppingSDKinitReady.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					// When the shopping SDK stops being ready, the barcode tip is hidden only if
					// it is the current one and on screen, without marking it seen. When the SDK
					// becomes ready the selection runs again, because showCameraQuickTips skips
					// shopping tips until then.
					if (args.newValue == false) {
						if (m_CurrentQuickTips != null && m_CurrentQuickTips == m_ShoppingCameraBarCodeTips && m_CurrentQuickTips.isShowing())
							showShoppingCameraBarcodeQuickTips(false, false);
					} else {
						showCameraQuickTips(true, false);
					}
				}
			});
		}
        if (m_UFocusController != null) {
            m_UFocusController.addPropertyChangedCallback(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE,
                    new com.htc.camera.base.PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<Boolean> key,
						PropertyChangeEventArgs<Boolean> args) {
					// The duo-camera tip's text and dismiss target were chosen from the UFocus
					// state at creation, so a UFocus change dismisses the open tip as if by the
					// user, which records the matching switch-to or switch-back key.
					if (m_CurrentQuickTips != null && m_CurrentQuickTips == m_DuoCamSwitchTips && m_CurrentQuickTips.isShowing())
						showDuoCamSwitchQuickTips(false, true);	// Tells the other side
				}
            });
        }

		if (m_ZoeController != null) {
			m_ZoeController.isSingleShotMode.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					// Turning single-shot on while Zoe is active and the guide is at STEP1 counts
					// as completing step one: STEP1 is dismissed as seen and the state moves on.
					if (args.newValue != null && args.newValue == true && m_ZoeController.isZoeActive.getValue() && m_OneCamState == OneCamQuickTipsState.STEP1) {
						showOneCamQuickTips(false, true);
					}
				}
			});

			m_ZoeController.isRecordingMode.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					// Each recording branch first asks showCameraQuickTips to hide the current
					// tip, passing user-dismissed only when the guide is at STEP2 or STEP3. The
					// stop-recording tip is then shown only if it has never been dismissed.
					if (args.newValue && m_ZoeController.isZoeActive.getValue()) {
						if (m_ZoeController.isRecordingMode.isTrue() && m_IsOneCamStopRecordingEvenShown) {
							if (m_OneCamState == OneCamQuickTipsState.STEP2 || m_OneCamState == OneCamQuickTipsState.STEP3)
								showCameraQuickTips(false, true);	// Tells the other side
							else
								showCameraQuickTips(false, false);
						} else if (m_ZoeController.isRecordingMode.isTrue() && !m_IsOneCamStopRecordingEvenShown) {
							if (m_OneCamState == OneCamQuickTipsState.STEP2 || m_OneCamState == OneCamQuickTipsState.STEP3) {
								showCameraQuickTips(false, true);	// Tells the other side
								// The hide runs first so the shared m_OneCamTips field can be
								// cleared before showStopRecordingQuickTips(true, ...) tests it
								// for null; a popup left in that field would be reused with its
								// earlier text.
								showStopRecordingQuickTips(true, false);
							} else {
								showCameraQuickTips(false, false);
								showStopRecordingQuickTips(true, false);
							}
						}
					} else {
						// Leaving recording mode, or Zoe no longer being active, hides the
						// stop-recording tip with the user-dismissed flag set, which marks both
						// the stop-recording and step-three keys as seen and persists them. At
						// STEP2 or STEP3 the guide is then hidden as user-dismissed through
						// showCameraQuickTips before the next tip is requested.
						showStopRecordingQuickTips(false, true);
						if (m_OneCamState == OneCamQuickTipsState.STEP2 || m_OneCamState == OneCamQuickTipsState.STEP3)
							showCameraQuickTips(false, true);
						showCameraQuickTips(true, false);
					}
				}
			});
		}

		// Handle notification from shutter button.
		cameraActivity.isPhotoCaptureButtonPressed.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
			    // Releasing the shutter while Zoe is active, not single-shot and not recording, at
			    // STEP2, counts as completing step two: that bubble is dismissed as seen and the
			    // guide advances.
			    if ((e.newValue == false) && (m_ZoeController != null)&& m_ZoeController.isZoeActive.getValue() && m_ZoeController.isSingleShotMode.isFalse() && !m_ZoeController.isRecordingMode.getValue() && m_OneCamState == OneCamQuickTipsState.STEP2) {
			        final boolean isPressed = false;
			        showOneCamQuickTips(isPressed, true);	// Tells the other side
			    }
			}
		});


		// Handler camera change.
		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
			@Override
			public void onPropertyChanged(final Property<CameraType> property, final PropertyChangedEventArgs<CameraType> e) {
				// A switch counts only when it goes to or from the front camera, after the swipe
				// tip was first dismissed (counter loaded, not -1), and before the smart tip
				// finished (not 99). The step from 5 to 6 turns the smart swipe tip on.
				if ((e.newValue.isFrontCamera() || e.oldValue.isFrontCamera()) && m_IsSwipeCameraTipsEverShown && m_ModeChangeCount != -1 && m_ModeChangeCount != 99) {
					m_ModeChangeCount++;
					getSettings().set("pref_camera_mode_change_count", m_ModeChangeCount);
					if (m_ModeChangeCount > 5)
						m_ShowSwipeCameraSmartTips = true;
				}
			}
		});

		// Handler camera swipe.
		if (m_SwitchCameraCarouselUI != null) {
			m_SwitchCameraCarouselUI.addPropertyChangedCallback(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE,
                    new com.htc.camera.base.PropertyChangedListener<UIState>() {
				@Override
				public void onPropertyChanged(Object sender, PropertyKey<UIState> key, PropertyChangeEventArgs<UIState> args) {
					// Dismiss the swipe camera quick tips and all other quick tips while the carousel is opened.
					if (args.newValue == UIState.Opened) {
						// Opening the carousel records the swipe tip as seen and pins the counter
						// at 99, which blocks both further counting and the smart swipe tip in
						// later sessions. The current route is then hidden until the carousel
						// closes.
						showSwipeCameraQuickTips(false, true);	// Tells the other side
						m_ModeChangeCount = 99;	// To hide this quick tip easily by code.
						getSettings().set("pref_camera_mode_change_count", m_ModeChangeCount);
						showCameraQuickTips(false, false);
					}

					if (args.newValue == UIState.Closed) {
                        showCameraQuickTips(true, false);
					}
				}
			});
		}

		// Handler settings menu change.
		cameraActivity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(final Property<UIState> property, final PropertyChangedEventArgs<UIState> e) {
				// Any change of the settings menu state dismisses the settings or auto-selfie tip
				// as user-dismissed. Both comparisons also hold when m_CurrentQuickTips and the
				// popup field are both null, so the matching key is recorded as seen in that case
				// too.
				if (m_CurrentQuickTips == m_SettingsTips)
					showSettingsQuickTips(false, true);

				if (m_CurrentQuickTips == m_SettingsAutoSelfieTips)
					showSettingsAutoSelfieQuickTips(false, true);

				// Show quick tips again after camera settings menu closed.
				if (e.newValue == UIState.Closed) {
                    showCameraQuickTips(true, false);
				}
			}
		});

		// Handler camera menu/grid menu change.
		if (m_CameraMenuUI != null) {
			m_CameraMenuUI.cameraMenuState.addChangedCallback(new PropertyChangedListener<UIState>() {
				@Override
				public void onPropertyChanged(final Property<UIState> property,
						final PropertyChangedEventArgs<UIState> e) {
					// Opening the grid menu hides the current tip, records the grid-menu tip as
					// seen, and pins the launch counter at 99 so the smart grid-menu tip is not
					// enabled again. On any other state, tips return only when the activity is
					// neither paused nor pausing.
					if ((e.newValue == UIState.Opened)) {
						showCameraQuickTips(false, false);
						showGridMenuQuickTips(false, true);	// Tells the other side
						m_LaunchCount = 99;
						getSettings().set("pref_camera_launch_count", m_LaunchCount);
					} else if (!getCameraActivity().isActivityPaused.getValue() && !getCameraActivity().isActivityPausing.getValue()) {
                        showCameraQuickTips(true, false);
					}
				}
			});
		} else {
			LOG.W(TAG, "initializeOverride() - Cannot find ICameraMenuUI");
		}

		// Hide all quick tips when camera start recording.
		cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override
			public void onPropertyChanged(final Property<RecordingState> property,
				final PropertyChangedEventArgs<RecordingState> e) {

				// Recording start hides whatever tip the selection currently routes to.
				if (e.newValue == RecordingState.Starting) {
					showCameraQuickTips(false, false);
				} else if (e.newValue == RecordingState.Ready && e.oldValue == RecordingState.Preparing) {
				}
			}
		});

		// Hide all quick tips when camera start shutter.
		cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			@Override
			public void onPropertyChanged(final Property<TakingPictureState> property,
					final PropertyChangedEventArgs<TakingPictureState> e) {

				// A capture hides the current tip. When the shutter returns from Preparing to
				// Ready in a Zoe mode with the guide not at END, the selection runs again.
				if (e.newValue == TakingPictureState.TakingPicture) {
					showCameraQuickTips(false, false);
				} else if (e.newValue == TakingPictureState.Ready && e.oldValue == TakingPictureState.Preparing) {
					if(m_CaptureModeManager.captureMode.getValue().isZoeMode.getValue() && m_OneCamState != OneCamQuickTipsState.END)
						showCameraQuickTips(true, false);
				}
			}
		});

		// Hide all quick tips when the activity is paused.
		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> e) {
				// Only the change to paused hides tips; a change to false is ignored here.
				if (e.newValue) {
					disableAllQuickTips();
				}
			}
        });

		// Deactivation uses the same teardown as pausing, so no persistent key is written.
		cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(final Object sender, final EventKey<EventArgs> key, final EventArgs e) {
				disableAllQuickTips();
			}
		});

		// Reload quick tips states when a new intent arrives.
        cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(final Object sender, final EventKey<EventArgs> key, final EventArgs e) {
				// isFromWidget is a constant false, so the test below clears
				// m_QuickTipsDisabledList only when neither the step-one tip nor the swipe tip has
				// ever been dismissed.
				final boolean isFromWidget = false;
				// Flags are re-read from HtcWrapSettings in the same order as in
				// initializeOverride, adding keys now reported as dismissed to
				// m_QuickTipsDisabledList. m_OneCamState is reset only when step one is unseen;
				// otherwise the in-memory step is kept.
				m_IsOneCamStep1EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step1");
				m_IsOneCamStep2EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step2");
				m_IsOneCamStep3EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step3");
				m_IsOneCamStep5EvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.step5");
				m_IsOneCamStopRecordingEvenShown = !queryTipsNeverShown("com.htc.camera.onecamera.stoprecording");
				m_IsSwipeCameraTipsEverShown = !queryTipsNeverShown("com.htc.camera.swipecamera");
				m_IsDuoCamSwitchToTipsEverShown = !queryTipsNeverShown("com.htc.camera.duocameraswitchto");
				m_IsDuoCamSwitchBackTipsEverShown = !queryTipsNeverShown("com.htc.camera.duocameraswitchback");
				m_IsShoppingCameraBarCodeTipsEverShown = !queryTipsNeverShown("com.htc.camera.shoppingcamera.barcode");
				m_IsSettingsAutoSelfieTipsEverShown = !queryTipsNeverShown("com.htc.camera.settings.autoselfie");
				m_IsOneCamStopRecordingShowing = false;

				if (!m_IsOneCamStep1EvenShown) {
					m_OneCamState = OneCamQuickTipsState.STEP1;
					setOneCamState(m_OneCamState);
				}
				if ( ( m_IsOneCamStep1EvenShown || m_IsSwipeCameraTipsEverShown ) ? isFromWidget & false : !isFromWidget)
					m_QuickTipsDisabledList.clear();
			}
		});

        // The trigger is bound to isPreviewStarted with the value true, and its onEnter requests
        // the next tip.
        legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
			@Override
			protected void onEnter() {
                showCameraQuickTips(true, false);
			}
        });

	}

	@Override
	protected void deinitializeOverride() {
		// Properties owned by this component are destroyed before the base class deinitializes.
		Property.destroyAllProperties(propertyOwnerKey);
		super.deinitializeOverride();
	}

	private void rotationChanged(UIRotation rotation, QuickTipPopup popup) {
		rotationChanged(rotation, popup, null);
	}

	private void rotationChanged(UIRotation rotation, QuickTipPopup popup, View anchorView) {
		// Maps Landscape to 0, Portrait to 1, InverseLandscape to 2 and InversePortrait to 3 for
		// QuickTipPopup.setOrientation; any other rotation value leaves 0.
		int orientation = 0;
		switch (rotation) {
			case Landscape:
				orientation = 0;
				break;

			case InverseLandscape:
				orientation = 2;
				break;

			case InversePortrait:
				orientation = 3;
				break;

			case Portrait:
				orientation = 1;
				break;
		}
		// A null popup falls back to m_CurrentQuickTips. Anchored tips use the two-argument
		// setOrientation so the anchor view is passed along.
		if (popup == null)
			popup = m_CurrentQuickTips;

		if (popup != null) {
			if (anchorView == null)
				popup.setOrientation((byte)orientation);
			else
				popup.setOrientation((byte)orientation, anchorView);
		}
	}

	/**
	 * Every tip is hidden with isDismissedByUser false, so no key is persisted, though the
	 * one-camera call still recomputes and saves the step. The one-camera and stop-recording calls
	 * share m_OneCamTips, so whichever runs first dismisses that popup. The grid and swipe calls
	 * also end a pending smart tip by pinning its counter at 99.
	 */
	final void disableAllQuickTips() {
		showOneCamQuickTips(false, false);   // Don't tell the other side must be dismissed by user
		showStopRecordingQuickTips(false, false);// Don't tell the other side must be dismissed by user
		showGridMenuQuickTips(false, false); // Don't tell the other side must be dismissed by user
		showSwipeCameraQuickTips(false, false);
        showDuoCamSwitchQuickTips(false, false);
		showSettingsQuickTips(false, false); // Don't tell the other side must be dismissed by user
		showSettingsAutoSelfieQuickTips(false, false); // Don't tell the other side must be dismissed by user
		showShoppingCameraBarcodeQuickTips(false, false);
	}

	/**
	 * Any request returns at once while the activity is idle. A show request also returns while
	 * the current tip is still on screen, so a visible tip is never replaced by another.
	 */
	final void showCameraQuickTips(boolean visible, boolean isDismissedByUser) {
		if (getCameraActivity().isIdle()) {
			return;
		}
		else if (m_CameraMenuUI!= null && m_CameraMenuUI.cameraMenuState.equals(UIState.Opened) && visible)
			return;
		else if (m_CurrentQuickTips != null && m_CurrentQuickTips.isShowing() && visible)	{
			return;
		}

		// The rest routes by capture mode: Zoe first, then shopping, then panorama-plus, split
		// capture or dual camera, then everything else. Where a branch stores a popup field in
		// m_CurrentQuickTips after its call, the stored value is the newly built popup after a
		// show and null after a hide, because hide methods null their field.
		IPanoramaPlusController panoController = getUIComponent(IPanoramaPlusController.class);
		if (m_CaptureModeManager.captureMode.getValue().isZoeMode.getValue()) {
			// While recording in Zoe mode, the stop-recording tip is the only one that can be
			// offered, and only until it has been dismissed once.
			if (m_ZoeController.isRecordingMode.isTrue()) {
				if (!m_IsOneCamStopRecordingEvenShown) {
					showStopRecordingQuickTips(visible, isDismissedByUser);
				}
			} else if(m_OneCamState != OneCamQuickTipsState.END){
				if (m_CaptureModeManager.captureMode.getValue().isZoeMode.getValue()) {
					showOneCamQuickTips(visible, isDismissedByUser);
					m_CurrentQuickTips = m_OneCamTips;
				} else {
					showOneCamQuickTips(false, false);
				}
			} else if (m_IsGridMenuTipsEverShown && (!m_ShowGridMenuSmartTips || (m_CurrentQuickTips != null && m_CurrentQuickTips != m_GridMenuTips))) {
				if (!m_IsSwipeCameraTipsEverShown || (m_ShowSwipeCameraSmartTips && (m_CurrentQuickTips == null || m_CurrentQuickTips == m_CameraSwipeTips))) {
					showSwipeCameraQuickTips(visible, isDismissedByUser);
					m_CurrentQuickTips = m_CameraSwipeTips;
				}
			} else {
				showGridMenuQuickTips(visible, isDismissedByUser);
				m_CurrentQuickTips = m_GridMenuTips;
			}

		} else if (m_CaptureModeManager.captureMode.getValue() instanceof ShoppingCaptureMode) {
			// Shopping mode offers nothing until the shopping SDK reports ready. After that the
			// swipe tip comes first and the barcode tip second, and the barcode tip stays eligible
			// while it is the current one.
			if (m_ShoppingCameraController != null && m_ShoppingCameraController.isShoppingSDKinitReady.getValue()) {
				if (!m_IsSwipeCameraTipsEverShown || (m_ShowSwipeCameraSmartTips && (m_CurrentQuickTips == null || m_CurrentQuickTips == m_CameraSwipeTips))) {
					showSwipeCameraQuickTips(visible, isDismissedByUser);
					m_CurrentQuickTips = m_CameraSwipeTips;
				} else if (!m_IsShoppingCameraBarCodeTipsEverShown || (m_ShoppingCameraBarCodeTips != null && m_CurrentQuickTips == m_ShoppingCameraBarCodeTips)) {
					showShoppingCameraBarcodeQuickTips(visible, isDismissedByUser);
					m_CurrentQuickTips = m_ShoppingCameraBarCodeTips;
				}
			}
		} else if (((panoController != null) && panoController.isPanoramaPlusActive.isTrue())
				|| (m_SplitCaptureController != null
					&& m_SplitCaptureController.isSplitCaptureActive.getValue())
				|| (m_DualCameraController != null
					&& m_DualCameraController.isDualCameraEnabled.getValue())) {
			//If pano, split or dualcam, show swipe camera if never show.
			if (m_IsGridMenuTipsEverShown && (!m_ShowGridMenuSmartTips || (m_CurrentQuickTips != null && m_CurrentQuickTips != m_GridMenuTips))) {
				if (!m_IsSwipeCameraTipsEverShown || (m_ShowSwipeCameraSmartTips && (m_CurrentQuickTips == null || m_CurrentQuickTips == m_CameraSwipeTips))) {
					showSwipeCameraQuickTips(visible, isDismissedByUser);
					m_CurrentQuickTips = m_CameraSwipeTips;
				}
			} else {
				showGridMenuQuickTips(visible, isDismissedByUser);
				m_CurrentQuickTips = m_GridMenuTips;
			}
        } else if (m_IsGridMenuTipsEverShown && (!m_ShowGridMenuSmartTips || (m_CurrentQuickTips != null && m_CurrentQuickTips != m_GridMenuTips))) {
            if (!m_IsSwipeCameraTipsEverShown || (m_ShowSwipeCameraSmartTips && (m_CurrentQuickTips == null || m_CurrentQuickTips == m_CameraSwipeTips))) {
                showSwipeCameraQuickTips(visible, isDismissedByUser);
                m_CurrentQuickTips = m_CameraSwipeTips;
			} else if ((!m_IsDuoCamSwitchToTipsEverShown || !m_IsDuoCamSwitchBackTipsEverShown)
					&& showDuoCamSwitchQuickTips(visible, isDismissedByUser)) {
				m_CurrentQuickTips = m_DuoCamSwitchTips;
			} else {
				// The settings tips need the expandable menu open, and both anchor to an icon
				// container of that menu. Since m_IsSettingsTipsEverShown is forced true at
				// initialization, only the auto-selfie tip for a FrontCameraCaptureMode is reached
				// here.
				if (m_ExpandableMenuUI.isMenuExpanded.getValue()) {
					if (!m_IsSettingsTipsEverShown) {
						showSettingsQuickTips(visible, isDismissedByUser);
						m_CurrentQuickTips = m_SettingsTips;
					} else if (m_CaptureModeManager.captureMode.getValue() instanceof FrontCameraCaptureMode
							&& !m_IsSettingsAutoSelfieTipsEverShown) {
						showSettingsAutoSelfieQuickTips(visible, isDismissedByUser);
						m_CurrentQuickTips = m_SettingsAutoSelfieTips;
					}
                }
            }
        } else {
            showGridMenuQuickTips(visible, isDismissedByUser);
            m_CurrentQuickTips = m_GridMenuTips;
        }
	}

	/**
	 * Both paths first show or hide the bubble for the current step. A user-dismissed hide records
	 * the current step's key and advances. If the stop-recording bubble was the one in the shared
	 * popup, step three and stop-recording are recorded too. Every hide ends by saving the step.
	 */
	final void showOneCamQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			showOneCamInfoQuickTips(visible, isDismissedByUser, m_OneCamState);
		}else{
			showOneCamInfoQuickTips(visible, isDismissedByUser, m_OneCamState);

			if (isDismissedByUser) {
				if (m_OneCamState == OneCamQuickTipsState.STEP1) {
				    m_IsOneCamStep1EvenShown = true;
				    disableQuickTips("com.htc.camera.onecamera.step1");
					// Advancing skips steps already recorded; for example, dismissing STEP1 with
					// step two already seen moves straight to STEP3.
					m_OneCamState = nextOneCameraQuickTips();
				} else if (m_OneCamState == OneCamQuickTipsState.STEP2) {
					m_IsOneCamStep2EvenShown = true;
				    disableQuickTips("com.htc.camera.onecamera.step2");
					m_OneCamState = nextOneCameraQuickTips();
				} else if (m_OneCamState == OneCamQuickTipsState.STEP3) {
					m_IsOneCamStep3EvenShown = true;
				    disableQuickTips("com.htc.camera.onecamera.step3");
	                m_OneCamState = nextOneCameraQuickTips();
		        } else if (m_OneCamState == OneCamQuickTipsState.END) {

                }

				if(m_IsOneCamStopRecordingShowing) {
					m_IsOneCamStopRecordingEvenShown = true;
					disableQuickTips("com.htc.camera.onecamera.stoprecording");
					m_IsOneCamStopRecordingShowing = false;

					m_IsOneCamStep3EvenShown = true;
					disableQuickTips("com.htc.camera.onecamera.step3");
					m_OneCamState = nextOneCameraQuickTips();
				}


			} else {
				// Without user dismissal the state is recomputed from the flags, so it moves only
				// if a flag was changed elsewhere, such as step three being marked by
				// showStopRecordingQuickTips.
				m_OneCamState = nextOneCameraQuickTips();
			}
			setOneCamState(m_OneCamState);
		}
	}

	/**
	 * Returns the first of steps one to three that has not been dismissed, else END; STEP4 and
	 * STEP5 are never produced here.
	 */
	private OneCamQuickTipsState nextOneCameraQuickTips() {
		OneCamQuickTipsState state = null;
		if (!m_IsOneCamStep1EvenShown) {
			state = OneCamQuickTipsState.STEP1;
		} else if (!m_IsOneCamStep2EvenShown) {
			state = OneCamQuickTipsState.STEP2;
		} else if (!m_IsOneCamStep3EvenShown) {
			state = OneCamQuickTipsState.STEP3;
		} else {
			state = m_OneCamState;
			state = OneCamQuickTipsState.END;
		}
		return state;
	}

	/**
	 * The text is chosen only when the popup is built, so after the step changes, the old popup
	 * must be hidden (which nulls the field) before the new step's text can appear.
	 */
	private void showOneCamInfoQuickTips(boolean visible, boolean isDismissedByUser, OneCamQuickTipsState state) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_OneCamTips == null) {
				String msg = "";
				switch(state){
				case STEP1:
					msg = cameraActivity.getString(R.string.quick_tips_one_camera_step1_description);
					break;
				case STEP2:
					msg = cameraActivity.getString(R.string.quick_tips_one_camera_step2_description);
					break;
				case STEP3:
					msg = cameraActivity.getString(R.string.quick_tips_one_camera_step3_description);
					break;
				case STEP4:
					msg = cameraActivity.getString(R.string.quick_tips_one_camera_step4_description);
					break;
				case STEP5:
					msg = cameraActivity.getString(R.string.quick_tips_one_camera_step5_description);
					break;
				}
				m_OneCamTips = new QuickTipPopup(cameraActivity);
				m_OneCamTips.setText(msg);
				m_OneCamTips.setExpandDirection(3);
				// The dismiss listener advances the guide and, unless recording, requests the next
				// tip right away, chaining through the steps.
				m_OneCamTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
				    @Override
				    public void onDismiss() {
						showOneCamQuickTips(false, true); // Tells the other side
						if (m_ZoeController.isRecordingMode.isFalse()) {
                            QuickTipsUI.this.showCameraQuickTips(true, false);
						}
					}
				});
				// If no Zoe button view is found, the anchor stays null and the bubble is built
				// but not shown.
				m_OneCamAnchor = cameraActivity.findViewById(R.id.mainbar_frame).findViewById(R.id.zoe_button_view);
			}

			if (m_OneCamTips != null && !m_OneCamTips.isShowing() && m_OneCamAnchor != null) {
				LOG.V(TAG, "showOneCamInfoQuickTips: show quicktips");
				rotationChanged(getUIRotation(), m_OneCamTips, m_OneCamAnchor);
				m_OneCamTips.showAsDropDown(m_OneCamAnchor, 0, 0);
			}
		}else{
			if (m_OneCamTips != null && m_OneCamTips.isShowing()) {
				LOG.V(TAG, "showOneCamInfoQuickTips: dismiss quicktips");
				m_OneCamTips.dismiss();
			}
			// Fields are cleared even when nothing was showing, so the next show always rebuilds
			// with the current step's text.
			m_OneCamTips = null;
			m_OneCamAnchor = null;
		}
	}

	/**
	 * Shares m_OneCamTips and m_OneCamAnchor with the one-camera guide. If that popup already
	 * exists it is reused as is, text included, which is why the recording callback hides first.
	 * m_IsOneCamStopRecordingShowing tells showOneCamQuickTips which bubble occupied the shared
	 * popup.
	 */
	final void showStopRecordingQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_OneCamTips == null) {
				final String msg = cameraActivity.getString(R.string.quick_tips_one_camera_step4_description);
				m_OneCamTips = new QuickTipPopup(cameraActivity);
				m_OneCamTips.setText(msg);
				m_OneCamTips.setExpandDirection(3);
				m_OneCamTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
				    @Override
				    public void onDismiss() {
				        showStopRecordingQuickTips(false, true); // Tells the other side
						m_IsOneCamStopRecordingEvenShown = true;
			        	disableQuickTips("com.htc.camera.onecamera.stoprecording");
					}
				});
				m_OneCamAnchor = cameraActivity.findViewById(R.id.mainbar_frame).findViewById(R.id.zoe_button_view);
			}

			if (m_OneCamTips != null && !m_OneCamTips.isShowing() && m_OneCamAnchor != null) {
				LOG.V(TAG, "showStopRecordingQuickTips: show quicktips");
				rotationChanged(getUIRotation(), m_OneCamTips, m_OneCamAnchor);
				m_OneCamTips.showAsDropDown(m_OneCamAnchor, 0, 0);
				m_IsOneCamStopRecordingShowing = true;
			}
		}else{
			if (m_OneCamTips != null && m_OneCamTips.isShowing()) {
				LOG.V(TAG, "showStopRecordingQuickTips: dismiss quicktips");
				m_OneCamTips.dismiss();
			}
			m_OneCamTips = null;
			m_OneCamAnchor = null;
			m_IsOneCamStopRecordingShowing = false;
            // A user dismissal also records step three, so the one-camera guide skips that step
            // afterwards.
            if (isDismissedByUser) {
				m_IsOneCamStopRecordingEvenShown = true;
				m_IsOneCamStep3EvenShown = true;
				disableQuickTips("com.htc.camera.onecamera.step3");
				disableQuickTips("com.htc.camera.onecamera.stoprecording");
			}
		}
	}

	final void showGridMenuQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_GridMenuTips == null) {
				m_GridMenuTips = new QuickTipPopup(cameraActivity);
				m_GridMenuTips.setText(cameraActivity.getString(R.string.quick_tips_grid_menu_description));
				m_GridMenuTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
					@Override
					public void onDismiss() {
						showGridMenuQuickTips(false, true); // Tells the other side
						m_IsGridMenuTipsEverShown = true;
                        showCameraQuickTips(true, false);
					}
				});
				m_GridMenuAnchor = cameraActivity.getCaptureUiContainer().findViewById(R.id.shutter_button_content_container);
			}

			if (m_GridMenuTips != null && !m_GridMenuTips.isShowing() && m_GridMenuAnchor != null) {
				LOG.V(TAG, "showGridMenuQuickTips: show quicktips");
				rotationChanged(getUIRotation(), m_GridMenuTips, m_GridMenuAnchor);
				m_GridMenuTips.showAsDropDown(m_GridMenuAnchor);
			}
		}else{
			if (m_GridMenuTips != null && m_GridMenuTips.isShowing()) {
				LOG.V(TAG, "m_GridMenuTips: dismiss quicktips");
				m_GridMenuTips.dismiss();
			}
			m_GridMenuTips = null;
			m_GridMenuAnchor = null;
            if (isDismissedByUser)
            {
				m_IsGridMenuTipsEverShown = true;
				disableQuickTips("com.htc.camera.gridmenu");
			}

			// Any hide while the smart repeat is pending, user-dismissed or not, ends it by
			// pinning the launch counter at 99. If the counter was never loaded (-1), it is read
			// from settings here.
			if (m_ShowGridMenuSmartTips) {
				CameraSettings settings = getSettings();
				m_LaunchCount = 99;
				settings.set("pref_camera_launch_count", m_LaunchCount);
				m_ShowGridMenuSmartTips = false;
			} else if (m_LaunchCount == -1)
				m_LaunchCount = getSettings().getInt("pref_camera_launch_count", 0);
		}
	}

	final void showSwipeCameraQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_CameraSwipeTips == null) {
				m_CameraSwipeTips = new QuickTipPopup(cameraActivity);
				m_CameraSwipeTips.setText(cameraActivity.getString(R.string.quick_tips_carousel_description));
				m_CameraSwipeTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
					@Override
					public void onDismiss() {
						showSwipeCameraQuickTips(false, true);
						m_IsSwipeCameraTipsEverShown = true;
                        showCameraQuickTips(true, false);
					}
				});
			}

			// The swipe bubble has no anchor view: it is centered in the capture UI container with
			// an orientation-specific image, which handleMessage swaps on rotation.
			if (m_CameraSwipeTips != null && !m_CameraSwipeTips.isShowing()) {
				LOG.V(TAG, "showSwipeCameraQuickTips: show quicktips");

				final UIRotation rotation = getUIRotation();
				if (rotation.isLandscape()) {
					m_CameraSwipeTips.setImage(cameraActivity.getResources().getDrawable(R.drawable.gallery_context_menu_tips_land));
				} else {
					m_CameraSwipeTips.setImage(cameraActivity.getResources().getDrawable(R.drawable.gallery_context_menu_tips_port));
				}

				rotationChanged(rotation, m_CameraSwipeTips);
				m_CameraSwipeTips.showAtLocation(cameraActivity.getCaptureUiContainer(), Gravity.CENTER, 0, 0);
			}
		}else{
			if (m_CameraSwipeTips != null && m_CameraSwipeTips.isShowing()) {
				LOG.V(TAG, "showSwipeCameraQuickTips: dismiss quicktips");
				m_CameraSwipeTips.dismiss();
			}
			m_CameraSwipeTips = null;
            if (isDismissedByUser)
            {
				m_IsSwipeCameraTipsEverShown = true;
				disableQuickTips("com.htc.camera.swipecamera");
			}

			// Same rule as the grid tip: any hide while the smart repeat is pending sets the
			// counter to 99, which also stops the camera-type callback from counting.
			if (m_ShowSwipeCameraSmartTips) {
				CameraSettings settings = getSettings();
				m_ModeChangeCount = 99;	// To hide this quick tip easily by code.
				settings.set("pref_camera_mode_change_count", m_ModeChangeCount);
				m_ShowSwipeCameraSmartTips = false;
			} else if (m_ModeChangeCount == -1)
				m_ModeChangeCount = getSettings().getInt("pref_camera_mode_change_count", 0);
		}
	}

	/**
	 * Returns true only when a bubble is showing, whether new or already open, at the end of a
	 * show request. Hides and every refusal return false, and showCameraQuickTips relies on that
	 * to fall through to the settings tips.
	 */
	final boolean showDuoCamSwitchQuickTips(boolean visible, boolean isDismissedByUser) {
		boolean success = false;
		if(visible){
			final CaptureMode captureMode = (m_CaptureModeManager != null) ? m_CaptureModeManager.captureMode.getValue() : null;
			// A show request is refused unless the current capture mode is an
			// IDuoCameraEmbeddedCaptureMode whose PROPERTY_CAN_SWITCH_TO_DUO_CAMERA is true; a
			// null capture mode fails the instanceof test.
			if (!(captureMode instanceof IDuoCameraEmbeddedCaptureMode
					&& captureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA)))
				return false;

			if (m_UFocusController == null) {
				LOG.E(TAG, "showDuoCamSwitchQuickTips() - No IUFocusController interface");
				return false;
			}

			final boolean isUFocusActive = m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE);
			// With UFocus active the switch-back variant applies; otherwise switch-to applies.
			// Each variant is refused once seen, and m_IsShowingDuoSwitchToTips remembers the
			// variant so the hide path persists the right key.
			if (isUFocusActive) {
				// show "switch-back" quicktips
				if (m_IsDuoCamSwitchBackTipsEverShown)
					return false;

				m_IsShowingDuoSwitchToTips = false;
			} else {
				// show "switch-to" quicktips
				if (m_IsDuoCamSwitchToTipsEverShown)
					return false;

				m_IsShowingDuoSwitchToTips = true;
			}

			final HTCCamera cameraActivity = getCameraActivity();
			final View anchorView = cameraActivity
					.getCaptureUiContainer().findViewById(R.id.left_bar_frame);
			if (anchorView == null) {
				LOG.E(TAG, "showDuoCamSwitchQuickTips() - No anchor view");
			} else {
				if (m_DuoCamSwitchTips == null) {
					m_DuoCamSwitchTips = new QuickTipPopup(cameraActivity);
					// The text and the listener's isUFocusActive are fixed when the popup is
					// built. The UFocus callback in initializeOverride hides the popup on change,
					// so the next show rebuilds it for the other variant.
					m_DuoCamSwitchTips.setText(cameraActivity.getString(
                            isUFocusActive ? R.string.quick_tips_duo_camera_switch_to_main_description
								: R.string.quick_tips_duo_camera_switch_to_duo_description));
					m_DuoCamSwitchTips.setExpandDirection(4);
					m_DuoCamSwitchTips
							.setOnUserDismissListener(new PopupBubbleWindow.a() {
								@Override
								public void onDismiss() {
						            showDuoCamSwitchQuickTips(false, true);	// Tells the other side
						            if (isUFocusActive) {
						                m_IsDuoCamSwitchBackTipsEverShown = true;
						            } else {
						                m_IsDuoCamSwitchToTipsEverShown = true;
						            }
                                    showCameraQuickTips(true, false);
								}
							});
				}

				if (!m_DuoCamSwitchTips.isShowing()) {
					LOG.V(TAG, "showDuoCamSwitchQuickTips() - show quicktips");
					rotationChanged(getUIRotation(), m_DuoCamSwitchTips, anchorView);
					m_DuoCamSwitchTips.showAsDropDown(anchorView);
				}
				success = true;
			}
		}else{
			if (m_DuoCamSwitchTips != null && m_DuoCamSwitchTips.isShowing()) {
				LOG.V(TAG, "showDuoCamSwitchQuickTips() - dismiss quicktips");
				m_DuoCamSwitchTips.dismiss();
			}
			m_DuoCamSwitchTips = null;
            if (isDismissedByUser)
            {
                if (m_IsShowingDuoSwitchToTips) {
                    m_IsDuoCamSwitchToTipsEverShown = true;
					disableQuickTips("com.htc.camera.duocameraswitchto");
                } else {
                    m_IsDuoCamSwitchBackTipsEverShown = true;
					disableQuickTips("com.htc.camera.duocameraswitchback");
                }
            }
		}

		return success;
	}

	final void showSettingsQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_SettingsTips == null) {
				m_SettingsTips = new QuickTipPopup(cameraActivity);
				m_SettingsTips.setText(cameraActivity.getString(R.string.quick_tips_camera_settings_description));
				m_SettingsTips.setExpandDirection(1);
				m_SettingsTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
					@Override
					public void onDismiss() {
						showSettingsQuickTips(false, true); // Tells the other side
						m_IsSettingsTipsEverShown = true;
                        showCameraQuickTips(true, false);
					}
				});
				// m_SettingsAnchor is shared with the auto-selfie tip, and a hide of either tip
				// sets it to null.
				m_SettingsAnchor = m_ExpandableMenuUI.getIconViewContainer(6);
			}

			if (m_SettingsTips != null && !m_SettingsTips.isShowing() && m_SettingsAnchor != null) {
				LOG.V(TAG, "showSettingsQuickTips: show quicktips");
				rotationChanged(getUIRotation(), m_SettingsTips, m_SettingsAnchor);
				m_SettingsTips.showAsDropDown(m_SettingsAnchor);
			}
		} else {
			if (m_SettingsTips != null && m_SettingsTips.isShowing()) {
				LOG.V(TAG, "showSettingsQuickTips: dismiss quicktips");
				m_SettingsTips.dismiss();
			}
			m_SettingsTips = null;
			m_SettingsAnchor = null;
            if (isDismissedByUser)
            {
				m_IsSettingsTipsEverShown = true;
				disableQuickTips("com.htc.camera.settings");
			}
		}
	}

	final void showSettingsAutoSelfieQuickTips(boolean visible, boolean isDismissedByUser) {
		if(visible){
			final HTCCamera cameraActivity = getCameraActivity();

			// When voice capture support is missing, or AutoFaceCaptureController reports no
			// support, the tip is recorded as seen without being shown and the selection moves on.
			// Because the flag is now true, the nested showCameraQuickTips call does not return
			// here.
			IVoiceHfmClient voiceHfmClient = cameraActivity.getComponentManager().getComponent(IVoiceHfmClient.class);
			if (voiceHfmClient == null || !voiceHfmClient.getProperty(IVoiceHfmClient.PROPERTY_IS_VOICE_CAPTURE_SUPPORTED) || !AutoFaceCaptureController.isSupported(getCameraActivity())) {
				disableQuickTips("com.htc.camera.settings.autoselfie");
				m_IsSettingsAutoSelfieTipsEverShown = true;
                showCameraQuickTips(true, false);
				return;
			}

			if (m_SettingsAutoSelfieTips == null) {
				m_SettingsAutoSelfieTips = new QuickTipPopup(cameraActivity);
				m_SettingsAutoSelfieTips.setText(cameraActivity.getString(R.string.quick_tips_camera_settings_auto_selfie_description));
				m_SettingsAutoSelfieTips.setExpandDirection(1);
				m_SettingsAutoSelfieTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
					@Override
					public void onDismiss() {
						showSettingsAutoSelfieQuickTips(false, true); // Tells the other side
						m_IsSettingsAutoSelfieTipsEverShown = true;
                        showCameraQuickTips(true, false);
					}
				});
				m_SettingsAnchor = m_ExpandableMenuUI.getIconViewContainer(6);
			}

			if (m_SettingsAutoSelfieTips != null && !m_SettingsAutoSelfieTips.isShowing() && m_SettingsAnchor != null) {
				LOG.V(TAG, "showSettingsAutoSelfieQuickTips: show quicktips");
				rotationChanged(getUIRotation(), m_SettingsAutoSelfieTips, m_SettingsAnchor);
				m_SettingsAutoSelfieTips.showAsDropDown(m_SettingsAnchor);
			}
		} else {
			if (m_SettingsAutoSelfieTips != null && m_SettingsAutoSelfieTips.isShowing()) {
				LOG.V(TAG, "showSettingsAutoSelfieQuickTips: dismiss quicktips");
				m_SettingsAutoSelfieTips.dismiss();
			}
			m_SettingsAutoSelfieTips = null;
			m_SettingsAnchor = null;
            if (isDismissedByUser)
            {
				m_IsSettingsAutoSelfieTipsEverShown = true;
				disableQuickTips("com.htc.camera.settings.autoselfie");
			}
		}
	}

	final void showShoppingCameraBarcodeQuickTips(boolean visible, boolean isDismissedByUser) {
		LOG.V(TAG, "showShoppingCameraBarcodeQuickTips visible:" + visible + ", isDismissedbyUser:" + isDismissedByUser);

		if (visible) {
			final HTCCamera cameraActivity = getCameraActivity();
			if (m_ShoppingCameraBarCodeTips == null) {
				m_ShoppingCameraBarCodeTips = new QuickTipPopup(cameraActivity);
				String strTitle = cameraActivity.getString(R.string.shopping_camera_barcode_quicktips_title);
				String strDescription = cameraActivity.getString(R.string.shopping_camera_barcode_quicktips);
				// Title and description are joined by a newline into a single text.
				String text = strTitle + "\n" + strDescription;
				m_ShoppingCameraBarCodeTips.setText(text);
				m_ShoppingCameraBarCodeTips.setExpandDirection(3);
				m_ShoppingCameraBarCodeTips.setOnUserDismissListener(new PopupBubbleWindow.a() {
					@Override
					public void onDismiss() {
						showShoppingCameraBarcodeQuickTips(false, true); // Tells the other side
						m_IsShoppingCameraBarCodeTipsEverShown = true;
                        showCameraQuickTips(true, false);
					}
				});
			}
			// The anchor is looked up on every show, so the popup can exist while the barcode
			// button is missing; in that case the popup stays hidden and only an error is logged.
			final View anchorView = cameraActivity.getCaptureUiContainer().findViewById(R.id.barcode_button);
			if (anchorView == null) {
				LOG.E(TAG, "showShoppingCameraBarcodeQuickTips() - No anchor view");
			} else {
				if (m_ShoppingCameraBarCodeTips != null && !m_ShoppingCameraBarCodeTips.isShowing()) {
					LOG.V(TAG, "showShoppingCameraBarcodeQuickTips: show quicktips");
					rotationChanged(getUIRotation(), m_ShoppingCameraBarCodeTips, anchorView);
					m_ShoppingCameraBarCodeTips.showAsDropDown(anchorView);
				}
			}
		} else {
			if (m_ShoppingCameraBarCodeTips != null && m_ShoppingCameraBarCodeTips.isShowing()) {
				LOG.V(TAG, "ShoppingCameraBarCodeTips: dismiss quicktips");
				m_ShoppingCameraBarCodeTips.dismiss();
			}
			m_ShoppingCameraBarCodeTips = null;
            if (isDismissedByUser)
            {
				m_IsShoppingCameraBarCodeTipsEverShown = true;
				disableQuickTips("com.htc.camera.shoppingcamera.barcode");
			}
		}
	}

	/**
	 * Each key is written at most once while it stays in m_QuickTipsDisabledList. The key is added
	 * before the write, so if the write throws SecurityException the permission dialog is shown
	 * and no retry happens until a new intent clears the list.
	 */
	final void disableQuickTips(String quickTipKey) {
		if(!m_QuickTipsDisabledList.contains(quickTipKey)) {
			m_QuickTipsDisabledList.add(quickTipKey);
			LOG.V(TAG, "disableQuickTips for "+quickTipKey);
			final ContentResolver resolver = getCameraActivity().getContentResolver();
			try{
				HtcWrapSettings.System.disableQuickTipFlag(resolver, quickTipKey);
			}catch(SecurityException e){
				PermissionUtil.buildWriteSettingsPermissionDialog(getCameraActivity());
			}
		}
    }

	/**
	 * True means the tip has not been dismissed. A false result adds the key to
	 * m_QuickTipsDisabledList so disableQuickTips skips writing it again.
	 */
	final boolean queryTipsNeverShown(String quickTipKey) {
		final ContentResolver resolver = getCameraActivity().getContentResolver();
		final boolean result = HtcWrapSettings.System.getQuickTipFlag(resolver, quickTipKey);
		if(!result && !m_QuickTipsDisabledList.contains(quickTipKey))
			m_QuickTipsDisabledList.add(quickTipKey);
		LOG.V(TAG, "queryTipsNeverShown() - result is " + result + " for "+quickTipKey);
		return result;
	}

	// Save/restore one camera tips states
	private OneCamQuickTipsState getOneCamState() {
		final CameraSettings settings = getSettings();
		// The step is stored by ordinal with STEP1 as the default. Reordering OneCamQuickTipsState
		// therefore changes the meaning of stored values, and a stored number outside the enum's
		// range makes values()[iState] throw.
		final int iState = settings.getInt("pref_one_cam_quicktips_state", OneCamQuickTipsState.STEP1.ordinal());
		return OneCamQuickTipsState.values()[iState];
	}

	/**
	 * Called after each change of m_OneCamState so that getOneCamState reads the same step on the
	 * next initialization.
	 */
	final void setOneCamState(OneCamQuickTipsState state) {
		final CameraSettings settings = getSettings();
		settings.set("pref_one_cam_quicktips_state", state.ordinal());
	}

	// Data members.
	ICaptureModeManager m_CaptureModeManager;
    private ICameraMenuUI m_CameraMenuUI;
    private IExpandableMenuUI m_ExpandableMenuUI;
    private IUIRotationManager m_RotationManager;
	IZoeController m_ZoeController;
    private ISplitCaptureController m_SplitCaptureController;
    private IDualCameraController m_DualCameraController;
	private ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;
	private IShoppingCameraController m_ShoppingCameraController;
	private IUFocusController m_UFocusController;


	// QuickTips Status.
	private View m_OneCamAnchor;      //message by camera menu bottom bar
	/**
	 * Shared by the one-camera guide and the stop-recording tip; m_IsOneCamStopRecordingShowing
	 * tells which of the two it holds.
	 */
	private QuickTipPopup m_OneCamTips;

	private View m_GridMenuAnchor;     //message by gridmenu button
	private QuickTipPopup m_GridMenuTips;

    private QuickTipPopup m_CameraSwipeTips;

    /**
     * True when the latest duo-camera show request picked the switch-to variant, false for
     * switch-back.
     */
    private boolean m_IsShowingDuoSwitchToTips;
    QuickTipPopup m_DuoCamSwitchTips;

	private View m_SettingsAnchor;     //message by settings button
	QuickTipPopup m_SettingsTips;
	QuickTipPopup m_SettingsAutoSelfieTips;

    QuickTipPopup m_ShoppingCameraBarCodeTips;

    /**
     * The tip the selection last routed to, or null. showCameraQuickTips uses it to refuse a new
     * show while it is on screen, and to keep an already chosen swipe, barcode or grid-menu tip
     * eligible.
     */
    QuickTipPopup m_CurrentQuickTips = null;

	/**
	 * Steps are persisted by ordinal through getOneCamState and setOneCamState.
	 */
	enum OneCamQuickTipsState {
		STEP1,
		STEP2,
		STEP3,
		STEP4,
		STEP5,
		END,
    }

	OneCamQuickTipsState m_OneCamState;

	boolean m_IsOneCamStep1EvenShown;
	boolean m_IsOneCamStep2EvenShown;
	boolean m_IsOneCamStep3EvenShown;
	boolean m_IsOneCamStep5EvenShown; //useless now
	boolean m_IsOneCamStopRecordingEvenShown;
	/**
	 * True only while the stop-recording bubble occupies m_OneCamTips.
	 */
	boolean m_IsOneCamStopRecordingShowing;
	boolean m_IsGridMenuTipsEverShown;
	/**
	 * Set when the launch counter passes 10; cleared, with the counter pinned at 99, by any
	 * grid-menu hide.
	 */
	private boolean m_ShowGridMenuSmartTips;
	boolean m_IsSwipeCameraTipsEverShown;
	/**
	 * Set when the mode-change counter passes 5; cleared, with the counter pinned at 99, by any
	 * swipe-tip hide.
	 */
	boolean m_ShowSwipeCameraSmartTips;
	boolean m_IsDuoCamSwitchToTipsEverShown;
	boolean m_IsDuoCamSwitchBackTipsEverShown;
	boolean m_IsSettingsTipsEverShown;
	boolean m_IsSettingsAutoSelfieTipsEverShown;
	boolean m_IsShoppingCameraBarCodeTipsEverShown;
	/**
	 * Stays -1 until loaded from settings; at 99, counting stops and the smart swipe tip stays off
	 * in later sessions.
	 */
	int m_ModeChangeCount = -1;
	/**
	 * Same scheme as m_ModeChangeCount, applied to launches and the grid-menu tip.
	 */
	int m_LaunchCount = -1;

	/**
	 * Keys known to be dismissed, either read back or written by this component; disableQuickTips
	 * checks it to avoid repeated writes.
	 */
	ArrayList<String> m_QuickTipsDisabledList = new ArrayList<String> ();
}
