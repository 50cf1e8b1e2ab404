/*
 * Shows the capture screen's status overlays: the auto-detected scene text, the mute and
 * self-timer icons, the remaining-space counter for photos and video, and the front-camera
 * tap-to-capture toast. Listeners and triggers registered in initializeOverride react to camera,
 * recording, dialog and storage property changes, and they hide, re-show or recompute these views.
 * The remaining counter takes two passes: showRemainingCounter(true) reads the mode flags on the
 * UI side, counts free pictures and video seconds on the camera thread, then posts
 * MSG_SHOW_REMAINING_COUNTER with a Hashtable back to handleMessage, which renders it.
 * m_RemainingCounterState decides whether the counter auto-hides after five seconds or is re-shown
 * whenever the UI returns.
 */
package com.htc.camera.component;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IRecordingLimitController;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.Resolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.IDuoCameraEmbeddedCaptureMode;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.ShoppingCaptureMode;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.zoe.IZoeController;

import java.util.Hashtable;
import java.util.Locale;

public class IndicatorsUI extends BaseUIComponent {

	/**
	 * Initial means no display decision has been made since the last reset. Ignorable means space
	 * was ample, so the counter was shown once with a timed hide and is not shown again.
	 * StaysVisible means space is low, so every UI restore shows the counter again.
	 */
	enum RemainingCounterState {
		Initial, Ignorable, StaysVisible
	};

	/**
	 * The show message carries the remaining-space Hashtable, or null to reuse the counter text
	 * already set. The hide message is posted 5000 ms after an Ignorable display.
	 */
	private static final int MSG_SHOW_REMAINING_COUNTER = 1;
	private static final int MSG_HIDE_REMAINING_COUNTER = 2;

	// ///////////////////////////////////////////////////////////////////////////
	// // Implement interfaces or override methods

	public IndicatorsUI(HTCCamera cameraActivity) {
		super("Indicators", true, cameraActivity, 0);
	}

	/**
	 * Splits total seconds into h:m:s and drops the hour field when it is zero. For example, 3725
	 * gives s=5, m=62%60=2, h=1, so "01:02:05"; 125 gives "02:05". Locale.US keeps the digits
	 * ASCII.
	 */
	private String convertToRemainingTimeString(long remainingSeconds) {
		long hours;
		long minutes;
		long seconds;

		seconds = remainingSeconds % 60;
		minutes = remainingSeconds / 60 % 60;
		hours = remainingSeconds / (60 * 60);
		if (hours == 0)
			return String.format(Locale.US, "%02d:%02d", minutes, seconds);
		else
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Clears the cached component references, then destroys the properties created with this
	 * component as owner (isRemainingCounterVisible among them) before the base class tears down.
	 */
	@Override
	protected void deinitializeOverride() {
		m_ToastManager = null;
		m_EffectControlUI = null;
		m_RotationManager = null;
		m_ZoeController = null;

		Property.destroyAllProperties(this);
		super.deinitializeOverride();
	}

	/**
	 * Runs on this component's message thread. The cast is unchecked because obj is whatever
	 * showRemainingCounter posted: the Hashtable built on the camera thread, or null on a retry
	 * from the cached-text path.
	 */
	@Override
	protected void handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_SHOW_REMAINING_COUNTER:
			showRemainingCounter((Hashtable<CameraMode, Long>) msg.obj);
			break;

		case MSG_HIDE_REMAINING_COUNTER:
			hideRemainingCounter(true);
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}

	/**
	 * Both pending message kinds are removed first, so a queued retry or a timed hide cannot
	 * re-show or re-hide the counter after this call. isRemainingCounterVisible turns false only
	 * in showUI's completion callback, that is, after the hide (animated or not) finishes. It
	 * returns early if the views were never looked up.
	 */
	final void hideRemainingCounter(boolean showAnimation) {
		if (m_RemainingCounterContainer == null)
			return;

		removeMessages(MSG_SHOW_REMAINING_COUNTER);
		removeMessages(MSG_HIDE_REMAINING_COUNTER);

		showUI(m_RemainingCounterContainer, false, showAnimation, new Runnable() {

			public void run() {
				isRemainingCounterVisible.setValue(false);
			}
		});
	}

	@Override
	protected void initializeOverride() {

		// The base initialization runs first so that getUIComponent and getCameraActivity are
		// usable below. Any component looked up here may be null, and every later use checks for
		// that.
		super.initializeOverride();

		m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
		m_EffectControlUI = getUIComponent(IEffectControlUI.class);
		m_ToastManager = getUIComponent(ToastComponent.class);
		m_RotationManager = getUIComponent(IUIRotationManager.class);
		m_ZoeController = getUIComponent(IZoeController.class);
		m_PanoramaPlusController = getUIComponent(IPanoramaPlusController.class);

		ICaptureModeManager captureModeManager = getUIComponent(ICaptureModeManager.class);
		IStorageManager storageManager = getComponent(IStorageManager.class);

		final HTCCamera cameraActivity = getCameraActivity();

		// Ties this component's visibility flag to the activity's property of the same meaning, so
		// other components can follow whether the counter is shown.
		cameraActivity.bindProperties(isRemainingCounterVisible, cameraActivity.isRemainingCounterVisible);

		// -----------------------------------
		// Initialize UI properties
		// -----------------------------------

		View captureUIContainer = cameraActivity.getCaptureUiContainer();

		// Auto scene indicator
		m_AutoSceneIndicatorContainer = (RotateRelativeLayout) captureUIContainer.findViewById(R.id.auto_scene_indicator_container);
		// The auto-scene indicator is optional in the layout. When present, it starts hidden with
		// green text preset to the current scene.
		if (m_AutoSceneIndicatorContainer != null) {
			m_AutoSceneIndicator = (TextView) m_AutoSceneIndicatorContainer.findViewById(R.id.auto_scene_indicator);
			m_AutoSceneIndicator.setTextColor(Color.GREEN);
			m_AutoSceneIndicator.setText(getCameraActivity().autoDetectedScene.getValue().toString());

			m_AutoSceneIndicator.setVisibility(View.GONE);
		}

		// Mute indicator
		m_MuteIndicatorContainer = (RotateRelativeLayout) captureUIContainer.findViewById(R.id.mute_indicator_container);
		// The mute and remaining-counter views are dereferenced without null checks, so the
		// capture layout must contain them.
		m_MuteIndicator = (ImageView) m_MuteIndicatorContainer.findViewById(R.id.mute_indicator);

		// Remaining counter
		m_RemainingCounterRotateContainer = (RotateRelativeLayout) captureUIContainer.findViewById(R.id.remaining_rotate_container);
		m_RemainingCounterContainer = m_RemainingCounterRotateContainer.findViewById(R.id.remaining_counter_container);
		m_PhotoRemainingCounterContainer = m_RemainingCounterContainer.findViewById(R.id.photo_remaining_counter_container);
		m_VideoRemainingCounterContainer = m_RemainingCounterContainer.findViewById(R.id.video_remaining_counter_container);
		m_RemainingCounterPaddingView = m_RemainingCounterContainer.findViewById(R.id.remaining_counter_padding_view);

		CameraStartMode cameraStartMode = cameraActivity.getStartMode();

		// The counter text views exist only for the modes the start mode supports. A null text
		// view later means that counter is never filled and its container is hidden.
		if (cameraStartMode.supportsPhotoMode) {
			m_PhotoRemainingCounter = (TextView) m_PhotoRemainingCounterContainer.findViewById(R.id.photo_remaining_counter);
			m_PhotoRemainingCounterImageView = (ImageView) m_PhotoRemainingCounterContainer.findViewById(R.id.photo_remaining_counter_icon);
		}

		if (cameraStartMode.supportsVideoMode) {
			m_VideoRemainingCounter = (TextView) m_VideoRemainingCounterContainer.findViewById(R.id.video_remaining_counter);
		}
		// Positions the counter for the current rotation before anything can show it.
		updateRemainingCounterLayout(getUIRotation());

		// -----------------------------------
		// Prepare property callback
		// -----------------------------------

		final PropertyChangedListener<Resolution> resolutionChangedListener = new PropertyChangedListener<Resolution>() {

			public void onPropertyChanged(Property<Resolution> property, PropertyChangedEventArgs<Resolution> args) {

				if (args.oldValue != null && args.newValue != null) {
					invokeAsync(new Runnable() {

						public void run() {
							m_RemainingCounterState = RemainingCounterState.Initial;
							showRemainingCounter(true);
						}
					});
				}
			}
		};

		// Keeps the scene text current even while the indicator is hidden.
		cameraActivity.autoDetectedScene.addChangedCallback(new PropertyChangedListener<AutoDetectedScene>() {

			public void onPropertyChanged(Property<AutoDetectedScene> property, PropertyChangedEventArgs<AutoDetectedScene> args) {
				if (m_AutoSceneIndicator != null) {
					m_AutoSceneIndicator.setText(args.newValue.toString());
				}
			}
		});

		// A camera mode switch hides the icons and the counter without animation. The
		// preview-started trigger and the capture-UI callbacks show them again.
		cameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener() {

			@Override
			public void onPropertyChanged(@SuppressWarnings("rawtypes") Property property, @SuppressWarnings("rawtypes") PropertyChangedEventArgs args) {

				setIndicatorVisibility(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, false);
				setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, false);
				hideRemainingCounter(false);
			}
		});

		cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {

			public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> args) {

				// Switching to the front camera re-arms the tap-to-capture toast so it can appear
				// again for this camera.
				if (args.newValue == CameraType.Front) {
					m_Is1stTapCaptureToastShown = false;
				}

				setIndicatorVisibility(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, false);
				setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, false);
				hideRemainingCounter(false);
			}
		});

		// The effect control bar changes the counter's margins in the portrait orientations (see
		// updateRemainingCounterLayout), so the layout is recomputed for the current rotation.
		if (m_EffectControlUI != null) {
			m_EffectControlUI.effectControlBarState.addChangedCallback(new PropertyChangedListener<UIState>() {

				public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) {
					updateRemainingCounterLayout(getUIRotation());
				}
			});
		}

		// On Closed, the icons come back subject to showIndicators' checks, and the counter
		// returns with its cached text only in the StaysVisible state. Opening hides everything
		// immediately. Other panel states change nothing.
		cameraActivity.effectPanelState.addChangedCallback(new PropertyChangedListener<UIState>() {

			public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) {

				switch (args.newValue) {
				case Closed:
					showIndicators();
					if (m_RemainingCounterState == RemainingCounterState.StaysVisible) {
						showRemainingCounter(false);
					}
					break;
				case Opening:
					setIndicatorVisibility(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, false);
					setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, false);
					hideRemainingCounter(false);
					break;
				default:
					break;
				}
			}
		});

		// Fires once, when the first recorded second elapses. recordingState is then expected to
		// be Started, so updateMuteIndicator switches to the while-recording margins. Hiding and
		// then showing the mute icon re-applies its orientation before it appears again.
		cameraActivity.elapsedRecordingSeconds.addChangedCallback(new PropertyChangedListener<Long>() {

			public void onPropertyChanged(Property<Long> property, PropertyChangedEventArgs<Long> args) {

				if (args.newValue == 1) {
					updateSelfTimerIndicator();
					showUI(getBaseLayout(), true, false);
					updateMuteIndicator();
					setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, false);
					setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, true);
				}
			}
		});

		// When a dialog closes, the first tap-capture toast is retried if it has not been shown
		// yet.
		cameraActivity.hasDialog.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {

				if (args.newValue == false && m_Is1stTapCaptureToastShown == false) {
					updateTapCaptureBubbleToast(true, true);
				}
			}
		});

		// A popup bubble hides the counter while it is up. When the bubble goes away, the pending
		// toast is retried and a StaysVisible counter is restored from its cached text.
		cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {

				if (args.newValue == true) {
					hideRemainingCounter(false);
				} else {
					if (m_Is1stTapCaptureToastShown == false) {
						updateTapCaptureBubbleToast(true, true);
					}
					if (m_RemainingCounterState == RemainingCounterState.StaysVisible) {
						showRemainingCounter(false);
					}
				}
			}
		});

		// Pausing cancels the toast and resets both the toast flag and the counter state, so the
		// next resume behaves like a first display.
		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {

				if (args.newValue == true) {
					hideRemainingCounter(false);
					updateTapCaptureBubbleToast(false, true);
					m_Is1stTapCaptureToastShown = false;
					m_RemainingCounterState = RemainingCounterState.Initial;
				}
			}
		});

		cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {

				if (args.newValue == true) {
					HTCCamera cameraActivity = getCameraActivity();

					// While paused or before preview, nothing is restored here. The
					// preview-started trigger does the full refresh later.
					if (cameraActivity.isActivityPaused.getValue() || !cameraActivity.isPreviewStarted.getValue())
						return;
					if (m_Is1stTapCaptureToastShown == false) {
						updateTapCaptureBubbleToast(true, true);
					}
					updateSelfTimerIndicator();
					updateMuteIndicator();
					showUI(getBaseLayout(), true, true);
					if (m_RemainingCounterState == RemainingCounterState.StaysVisible) {
						showRemainingCounter(false);
					}
				} else {
					updateTapCaptureBubbleToast(false, true);
					hideRemainingCounter(false);
					showUI(getBaseLayout(), false, false);
				}
			}
		});

		// A camera switch cancels any tap-capture toast. The cameraType callback re-arms it for
		// the front camera.
		cameraActivity.isSwitchingCamera.addChangedCallback(new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
				if (args.newValue == true) {
					updateTapCaptureBubbleToast(false, true);
				}
			}

		});

		// Any capture mode change re-arms the toast. A second listener on the same property,
		// registered below, handles the counter.
		if (captureModeManager != null) {
			captureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {

				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
					m_Is1stTapCaptureToastShown = false;
				}
			});
		}

		// Runs each time the preview becomes started. This is the one place that refreshes both
		// icons, shows the base layout animated, and forces a fresh counter computation.
		legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {

			@Override
			protected void onEnter() {
				updateSelfTimerIndicator();
				updateMuteIndicator();

				showUI(getBaseLayout(), true, true);
				showIndicators();

				showRemainingCounter(true);

				if (m_Is1stTapCaptureToastShown == false) {
					updateTapCaptureBubbleToast(true, true);
				}
			}
		});

		// When recording enters Stopping, the icons and counter are hidden. The next preview start
		// shows them again.
		legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Stopping) {

			@Override
			protected void onEnter() {
				setIndicatorVisibility(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, false);
				setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, false);
				hideRemainingCounter(false);
			}
		});

		legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Starting) {

			@Override
			protected void onEnter() {
			}
		});

		// A Zoe capture in progress hides the counter. showRemainingCounter(Hashtable) also
		// refuses to show it during that state.
		legacyTriggers.add(new Trigger(cameraActivity.takingPictureState, TakingPictureState.TakingPicture) {

			@Override
			protected void onEnter() {
				if ((m_ZoeController != null) && m_ZoeController.isZoeActive.getValue()) {
					hideRemainingCounter(false);
				}
			}
		});

		final PropertyChangedListener<Boolean> mutePropertyChangedListener = new PropertyChangedListener<Boolean>() {

			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
				updateMuteIndicator();
			}
		};

		// The mute icon is recomputed when the video scene changes, since updateMuteIndicator
		// reads the current scene.
		IEffectManager effectManager = getUIComponent(IEffectManager.class);
		if (effectManager != null) {
			effectManager.currentVideoScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {

				public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> args) {
					updateMuteIndicator();
				}
			});
		}

		// The record-with-audio setting is watched only when the device lets the user choose it.
		// Otherwise audio counts as always on.
		if (FeatureConfig.canSelectRecordWithAudio()) {
			dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.RecordWithAudio") {

				@Override
				protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
					updateMuteIndicator();
				}
			});
		}

		// A self-timer change re-arms the toast, whose text depends on whether a timer is set.
		cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL, new com.htc.camera.base.PropertyChangedListener<Duration>() {

			@Override
			public void onPropertyChanged(Object sender, PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> args) {
				m_Is1stTapCaptureToastShown = false;
			}
		});

		dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsFrontTapToCaptureEnabled") {

			@Override
			protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
				m_Is1stTapCaptureToastShown = false;
			}
		});

		// The resolution properties belong to a camera-thread component, so the lookup and
		// registration run on that thread. If the component is missing, resolution changes never
		// refresh the counter.
		getCameraThread().invokeAsync(new Runnable() {

			public void run() {
				ICaptureResolutionManager captureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);

				if (captureResolutionManager != null) {
					captureResolutionManager.photoResolution.addChangedCallback(resolutionChangedListener);
					captureResolutionManager.videoResolution.addChangedCallback(resolutionChangedListener);
				} else {
					LOG.W(TAG, "No ICaptureResolutionManager interface");
				}
			}
		});

		// Toggling Zoe changes both the counter's content and its thresholds, so the state is
		// reset. The recompute is skipped during a camera or camera-mode switch, because those
		// paths hide the counter and preview start recomputes it.
		if (m_ZoeController != null) {
			m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {

				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					m_RemainingCounterState = RemainingCounterState.Initial;
					if (getCameraActivity().isSwitchingCamera.getValue())
						return;
					if (getCameraActivity().isSwitchingCameraMode.getValue())
						return;

					showRemainingCounter(true);
				}
			});
		}

		// Panorama toggling recomputes the counts but keeps the current state. An Ignorable
		// counter therefore stays hidden unless space has dropped below the thresholds.
		if (m_PanoramaPlusController != null) {
			m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new PropertyChangedListener<Boolean>() {

				public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
					showRemainingCounter(true);
				}
			});
		}

		if (m_CaptureModeManager != null) {

			m_CaptureModeManager.captureMode.addChangedCallback(new PropertyChangedListener<CaptureMode>() {

				public void onPropertyChanged(Property<CaptureMode> property, PropertyChangedEventArgs<CaptureMode> args) {
					m_RemainingCounterState = RemainingCounterState.Initial;
					if (getCameraActivity().isSwitchingCamera.getValue())
						return;
					if (getCameraActivity().isSwitchingCameraMode.getValue())
						return;

					showRemainingCounter(true);
				}
			});
		}

		// A storage change waits 700 ms on this component before it resets the state and
		// recomputes. The camera-thread pass gives up if storage is not OK or Full at that moment.
		if (storageManager != null) {
			storageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, new com.htc.camera.base.PropertyChangedListener<IStorage>() {

				@Override
				public void onPropertyChanged(Object sender, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> args) {
					invokeAsync(new Runnable() {

						public void run() {
							m_RemainingCounterState = RemainingCounterState.Initial;
							showRemainingCounter(true);
						}
					}, 700);
				}
			});
		}
	}

	/**
	 * The rotations are passed swapped, so while a fake rotation is entered, the indicators are
	 * laid out for oldUIRotation. Equal rotations do nothing.
	 */
	@Override
	protected void onEnteringFakeUIRotation(UIRotation oldUIRotation, UIRotation newUIRotation) {
		if (oldUIRotation != newUIRotation) {
			onUIRotationChanged(newUIRotation, oldUIRotation);
		}
	}

	/**
	 * Leaving the fake rotation passes the arguments in order, so the indicators are laid out for
	 * newUIRotation.
	 */
	@Override
	protected void onExitingFakeUIRotation(UIRotation oldUIRotation, UIRotation newUIRotation) {
		if (oldUIRotation != newUIRotation) {
			onUIRotationChanged(oldUIRotation, newUIRotation);
		}
	}

	/**
	 * The icons are always updated: instantly if hidden, animated if visible. The auto-scene
	 * indicator and the counter are rotated only while visible. A hidden counter picks up the
	 * rotation when showRemainingCounter calls updateRemainingCounterLayout just before showing
	 * it.
	 */
	@Override
	protected void onUIRotationChanged(UIRotation oldUIRotation, final UIRotation newUIRotation) {

		rotateIndicator(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, newUIRotation);
		rotateIndicator(m_MuteIndicatorContainer, m_MuteIndicator, newUIRotation);
		if (m_AutoSceneIndicatorContainer != null) {
			if (m_AutoSceneIndicatorContainer.getVisibility() == View.VISIBLE) {
				m_AutoSceneIndicatorContainer.setRotation(newUIRotation);
			}
		}

		if (m_RemainingCounterContainer != null) {
			if (m_RemainingCounterContainer.getVisibility() == View.VISIBLE) {
				showAlphaRotateAnimation(m_RemainingCounterContainer, newUIRotation, new RotateCallback() {

					public void rotate(View view, UIRotation newRotation) {
						updateRemainingCounterLayout(newRotation);
					}
				});
			}
		}
	}

	/**
	 * A hidden indicator is resized and rotated at once. A visible one is reoriented inside the
	 * alpha-rotate animation's callback, so the size swap happens at the animation's midpoint
	 * rather than on screen.
	 */
	private void rotateIndicator(final RotateRelativeLayout indicatorContainer, final ImageView indicatorImageView, UIRotation newUIRotation) {

		if (indicatorContainer != null) {
			if (indicatorContainer.getVisibility() != View.VISIBLE) {
				updateIndicatorOrientation(indicatorContainer, indicatorImageView, newUIRotation);
			} else {
				showAlphaRotateAnimation(indicatorContainer, newUIRotation, new RotateCallback() {

					public void rotate(View view, UIRotation newRotation) {
						updateIndicatorOrientation(indicatorContainer, indicatorImageView, newRotation);
					}
				});
			}
		}
	}

	/**
	 * Orientation is refreshed only when showing, because a hidden view is reoriented on its next
	 * show anyway. The animation flag equals visible, so showing fades in and hiding is instant.
	 */
	final void setIndicatorVisibility(final RotateRelativeLayout indicatorContainer, final ImageView indicatorImageView, boolean visible) {
		if (indicatorContainer != null) {
			if (visible) {
				updateIndicatorOrientation(indicatorContainer, indicatorImageView, getUIRotation());
			}

			showUI(indicatorContainer, visible, visible);
		}
	}

	/**
	 * The icons are shown only when the activity is running, the effect panel is fully Closed and
	 * the preview has started. Otherwise the call does nothing, and a later trigger is expected to
	 * show them.
	 */
	final void showIndicators() {

		final HTCCamera cameraActivity = getCameraActivity();

		if (cameraActivity.isActivityPaused.getValue())
			return;
		if (!cameraActivity.effectPanelState.isValueEquals(UIState.Closed))
			return;
		if (!cameraActivity.isPreviewStarted.getValue())
			return;

		setIndicatorVisibility(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator, true);
		setIndicatorVisibility(m_MuteIndicatorContainer, m_MuteIndicator, true);
	}

	/**
	 * needUpdate=true recomputes the free counts through the camera thread. false re-renders the
	 * texts already in the views by passing a null list.
	 */
	private void showRemainingCounter(boolean needUpdate) {

		if (needUpdate) {
			CameraStartMode cameraStartMode = getCameraActivity().getStartMode();
			CaptureMode captureMode = (m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null);
			final boolean showPhotoCounter;
			final boolean showVideoCounter;

			// While Zoe is active, both counters are requested regardless of the capture mode.
			if ((m_ZoeController != null) && m_ZoeController.isZoeActive.getValue()) {
				showPhotoCounter = true;
				showVideoCounter = true;
			} else {
				// A missing capture mode manager counts as supporting both photo and video. The
				// start mode still has to allow each mode.
				showPhotoCounter = cameraStartMode.supportsPhotoMode
						&& ((captureMode == null) || captureMode.isPhotoModeSupported.getValue());
				showVideoCounter = cameraStartMode.supportsVideoMode
						&& ((captureMode == null) || captureMode.isVideoModeSupported.getValue());
			}

			// Storage state and free space are read on the camera thread. The result comes back to
			// this component through MSG_SHOW_REMAINING_COUNTER.
			getCameraThread().invokeAsync(new Runnable() {

				public void run() {
					HTCCamera cameraActivity = getCameraActivity();
					CameraThread cameraThread = getCameraThread();

					// Full is accepted along with OK so that a counter can still be shown when
					// space has run out. Any other state posts nothing and leaves the counter as
					// it was.
					switch (cameraThread.storageState.getValue()) {
					case Full: // Full or OK will execute the following code.
					case OK:
						break;
					default:
						// Operation is not allowed when storage is not available.
						return;
					}

					IStorage storage = cameraThread.getProperty(CameraThread.PROPERTY_STORAGE);

					// Without valid storage, no message is sent.
					if (storage == IStorage.INVALID)
						return;

					final Hashtable<CameraMode, Long> remainingSpaceList = new Hashtable<CameraMode, Long>();
					long freePictures;

					if (showPhotoCounter) {
						freePictures = cameraThread.calculatePicturesRemaining();

						// A negative picture count is left out, which hides the photo counter.
						if (freePictures >= 0) {
							remainingSpaceList.put(CameraMode.Photo, freePictures);
						}
					}

					if (showVideoCounter) {
						// MMS and Notes video requests put no video entry in the list, so no video
						// counter is shown for them.
						if (cameraActivity.getStartMode() == CameraStartMode.MmsVideo) {
							LOG.V(TAG, "Request from MMS, not need to update free length");
						} else if (cameraActivity.getStartMode() == CameraStartMode.NotesVideo) {
							LOG.V(TAG, "Request from Notes, not need to update free length");
						} else {

							IRecordingLimitController controller = getCameraThreadComponent(IRecordingLimitController.class);

							if (controller != null) {

								// Infinite durations are left out, so no video counter appears. A
								// null duration is recorded as 0 seconds and shows as "00:00".
								Duration remainingRecordingDuration = controller.getRemainingRecordingDuration(getCameraThread().getPendingFileSize(), 0);

								if (remainingRecordingDuration != null) {
									if (!remainingRecordingDuration.isInfinite()) {
										remainingSpaceList.put(CameraMode.Video, remainingRecordingDuration.getSeconds());
									}
								} else {
									LOG.E(TAG, "duration is null");
									remainingSpaceList.put(CameraMode.Video, (long) 0);
								}
							}
						}
					}

					// The message is sent even if the list is empty. The renderer then hides both
					// counter containers and the outer container.
					sendMessage(IndicatorsUI.this, MSG_SHOW_REMAINING_COUNTER, 0, 0, remainingSpaceList);
				}
			});
		} else {
			showRemainingCounter(null);
		}
	}

	/**
	 * Renders the counter on this component's thread after a chain of checks. For shopping mode, a
	 * paused activity, a closed capture UI while not recording, or a Zoe capture, it returns
	 * without showing anything. While a bubble is up or the preview is not started, it reposts
	 * itself every 100 ms.
	 */
	private void showRemainingCounter(Hashtable<CameraMode, Long> remainingSpaceList) {
		long remainingPictures;
		Long remainingVideoLength;
		boolean remainingSpacesExist = false;

		if (m_RemainingCounterContainer == null)
			return;

		// Drops any other queued show so only the latest data is rendered.
		removeMessages(MSG_SHOW_REMAINING_COUNTER);

		if (m_CaptureModeManager != null) {
			CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();

			if (captureMode instanceof ShoppingCaptureMode) {
				return;
			}
		}

		final HTCCamera cameraActivity = getCameraActivity();
		if (cameraActivity.isActivityPaused.getValue())
			return;

		// With the capture UI closed, the counter appears only while recording is Starting or
		// Started.
		if (!cameraActivity.isCaptureUIOpen.getValue()) {

			switch (cameraActivity.recordingState.getValue()) {
			case Starting:
			case Started:
				// Continue to show remaining counter while recording.
				break;
			default:
				return;
			}
		}

		switch (cameraActivity.takingPictureState.getValue()) {
		case Starting:
		case TakingPicture:

			if ((m_ZoeController != null) && m_ZoeController.isZoeActive.getValue()) {
				// No need to show remaining counter while Zoe is active
				return;
			}
			break;
		default:
			break;
		}

		// The same list (or null) is reposted, so the retry renders the data computed earlier
		// rather than recomputing it.
		if (cameraActivity.hasPopupBubble.getValue() || !cameraActivity.isPreviewStarted.getValue()) {
			// Try again later
			sendMessage(this, MSG_SHOW_REMAINING_COUNTER, 0, 0, remainingSpaceList, 100L, true);
			return;
		}

		// Stays true only if every shown count is above its threshold. True leads to Ignorable, a
		// 5-second display followed by a hide. False leads to StaysVisible. For example, 150
		// pictures without Zoe fails 150>200 and the counter stays; 500 pictures with 300 s of
		// video passes both tests and it auto-hides.
		boolean isRemainingReserveEnabled = true;

		if (remainingSpaceList != null) {
			// -1 marks a missing photo entry so the photo counter is hidden.
			remainingPictures = (remainingSpaceList.get(CameraMode.Photo) != null ? remainingSpaceList.get(CameraMode.Photo) : -1);
			remainingVideoLength = remainingSpaceList.get(CameraMode.Video);

			if (m_PhotoRemainingCounter != null && remainingPictures != -1) {
				if ((m_ZoeController != null) && m_ZoeController.isZoeActive.getValue() == true) {
					// Zoe uses a threshold of 10 pictures instead of 200.
					isRemainingReserveEnabled &= (remainingPictures > 10);
				} else {
					isRemainingReserveEnabled &= (remainingPictures > 200);
				}

				m_PhotoRemainingCounter.setText(String.format(Locale.US, "%d", remainingPictures));
				showUI(m_PhotoRemainingCounterContainer, true, false);
				remainingSpacesExist = true;
			} else if (m_PhotoRemainingCounterContainer != null) {
				m_PhotoRemainingCounterContainer.setVisibility(View.GONE);
			}

			if (m_VideoRemainingCounter != null && remainingVideoLength != null) {
				// Video is ample above 180 seconds. For example, 3725 s passes and is shown as
				// "01:02:05".
				isRemainingReserveEnabled &= (remainingVideoLength > 180);
				m_VideoRemainingCounter.setText(convertToRemainingTimeString(remainingVideoLength));
				showUI(m_VideoRemainingCounterContainer, true, false);
				remainingSpacesExist = true;
			} else if (m_VideoRemainingCounterContainer != null) {
				m_VideoRemainingCounterContainer.setVisibility(View.GONE);
			}
		} else {
			// With no new data, the existing texts are reused. Ampleness comes from the state, so
			// an Ignorable counter returns in the switch below and a StaysVisible one is shown
			// again.
			remainingSpacesExist = (m_PhotoRemainingCounter != null && m_PhotoRemainingCounter.getText() != null)
					|| (m_VideoRemainingCounter != null && m_VideoRemainingCounter.getText() != null);

			isRemainingReserveEnabled = (m_RemainingCounterState == RemainingCounterState.Ignorable);
		}

		// The padding view separates the two counters, so it is shown only when both containers
		// are visible.
		if (m_RemainingCounterPaddingView != null
				&& m_PhotoRemainingCounterContainer != null && m_VideoRemainingCounterContainer != null) {
			if (m_PhotoRemainingCounterContainer.getVisibility() == View.VISIBLE
					&& m_VideoRemainingCounterContainer.getVisibility() == View.VISIBLE) {
				showUI(m_RemainingCounterPaddingView, true, false);
			} else {
				m_RemainingCounterPaddingView.setVisibility(View.GONE);
			}
		}

		// An Ignorable counter whose space is still ample has already had its timed display, so it
		// returns here. If space fell below a threshold, it falls through and becomes
		// StaysVisible.
		switch (m_RemainingCounterState) {
		case Ignorable:
			if (!isRemainingReserveEnabled)
				break;

			return; // already showing ignorable remaining UI
		case Initial:
		case StaysVisible:
			break;
		}

		// The photo icon depends on whether Zoe is active. The layout is refreshed for the current
		// rotation before the animated show, because rotation changes skip a hidden counter.
		if (remainingSpacesExist) {
			if (m_PhotoRemainingCounterImageView != null) {
				if ((m_ZoeController != null) && m_ZoeController.isZoeActive.getValue()) {
					m_PhotoRemainingCounterImageView.setImageResource(R.drawable.bg_icon_zoe_remaining);
				} else {
					m_PhotoRemainingCounterImageView.setImageResource(R.drawable.bg_icon_general_remaining);
				}
			}

			updateRemainingCounterLayout(getUIRotation());

			showUI(m_RemainingCounterContainer, true, true);

			if (isRemainingReserveEnabled) {
				m_RemainingCounterState = RemainingCounterState.Ignorable;
				sendMessage(this, MSG_HIDE_REMAINING_COUNTER, 5000L, true);
			} else {
				m_RemainingCounterState = RemainingCounterState.StaysVisible;
			}
		} else {
			showUI(m_RemainingCounterContainer, false, false);
		}

		isRemainingCounterVisible.setValue(true);
	}

	/**
	 * Uses the current UI rotation.
	 */
	private void updateIndicatorOrientation(RotateRelativeLayout indicatorContainer, ImageView indicatorImageView) {
		updateIndicatorOrientation(indicatorContainer, indicatorImageView, getUIRotation());
	}

	/**
	 * The container is rotated, so in landscape its width and height take the drawable's height
	 * and width. For example, a 40x60 drawable gives params of 60x40. A missing drawable collapses
	 * the container to 0x0. indicatorImageView must be non-null whenever the container is.
	 */
	final void updateIndicatorOrientation(RotateRelativeLayout indicatorContainer, ImageView indicatorImageView, UIRotation newUIRotation) {

		int width = 0;
		int height = 0;

		if (indicatorContainer != null) {

			Drawable backgroundDrawable = indicatorImageView.getDrawable();

			if (backgroundDrawable != null) {
				width = backgroundDrawable.getIntrinsicWidth();
				height = backgroundDrawable.getIntrinsicHeight();
			} else {
				width = 0;
				height = 0;
			}

			ViewGroup.LayoutParams params = indicatorContainer.getLayoutParams();

			if (newUIRotation.isLandscape()) {
				params.width = height;
				params.height = width;
			} else {
				params.width = width;
				params.height = height;
			}

			indicatorContainer.requestLayout();
			indicatorContainer.setRotation(newUIRotation);
		}
	}

	/**
	 * Audio counts as on when the device offers no record-with-audio choice. Without an effect
	 * manager, the icon is left untouched.
	 */
	final void updateMuteIndicator() {
		CameraSettings settings = getSettings();
		final IEffectManager effectManager = getUIComponent(IEffectManager.class);

		if (effectManager == null) {
			LOG.V(TAG, "effectManager is null");
			return;
		}

		final boolean isRecordWithAudio = !FeatureConfig.canSelectRecordWithAudio() || settings.getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO);
		final boolean isSlowMotionScene = effectManager.currentVideoScene.getValue() instanceof SlowMotionScene;

		updateMuteIndicator(isRecordWithAudio, isSlowMotionScene);
	}

	/**
	 * The mic-off image appears only in Video mode with audio off. In every other case, the image
	 * is cleared and updateIndicatorOrientation sizes the container to 0x0. The margins switch to
	 * the recording values only while recording is Started.
	 */
	private void updateMuteIndicator(boolean isRecordWithAudio, boolean isSlowMotionScene) {
		if (m_MuteIndicatorContainer != null) {
			int muteImageResId = 0;

			if (getCameraMode() == CameraMode.Video && !isRecordWithAudio) {
				muteImageResId = R.drawable.bg_icon_general_micoff;
			}

			if (muteImageResId == 0) {
				m_MuteIndicator.setImageDrawable(null);
			} else {
				m_MuteIndicator.setImageResource(muteImageResId);
			}

			updateIndicatorOrientation(m_MuteIndicatorContainer, m_MuteIndicator);

			Resources resources = getCameraActivity().getResources();
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) m_MuteIndicatorContainer.getLayoutParams();

			if (getCameraActivity().recordingState.getValue() != RecordingState.Started) {
				marginParams.topMargin = resources.getDimensionPixelOffset(R.dimen.mute_indicator_top_margin);
				marginParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.mute_indicator_left_margin);
			} else {
				marginParams.topMargin = resources.getDimensionPixelOffset(R.dimen.mute_indicator_top_margin_while_recording);
				marginParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.mute_indicator_left_margin_while_recording);
			}
			m_MuteIndicatorContainer.requestLayout();
		}
	}

	/**
	 * New LayoutParams are built on each call, so rules from the previous orientation do not carry
	 * over. Both landscape orientations use a fixed margin. The portrait ones use a different
	 * margin while the effect bar is not Closed. Only when the bar is Closed do they add the
	 * duo-camera switching panel height, and only for a duo-capable capture mode that can switch.
	 */
	final void updateRemainingCounterLayout(UIRotation orientation) {

		if (m_RemainingCounterContainer == null)
			return;

		CaptureMode captureMode = (m_CaptureModeManager != null ? m_CaptureModeManager.captureMode.getValue() : null);
		int ignoredHeightUnderEffectPanel = 0;

		if ((captureMode instanceof IDuoCameraEmbeddedCaptureMode)
				&& captureMode.getProperty(IDuoCameraEmbeddedCaptureMode.PROPERTY_CAN_SWITCH_TO_DUO_CAMERA)) {
			ignoredHeightUnderEffectPanel = getDimension(R.dimen.duo_camera_switching_panel_height);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		switch (orientation) {
		case Landscape:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = getDimension(R.dimen.remaining_counter_top_margin);
			break;
		case InverseLandscape:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = getDimension(R.dimen.remaining_counter_top_margin);
			break;
		case InversePortrait:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			if (m_EffectControlUI != null && !m_EffectControlUI.effectControlBarState.isValueEquals(UIState.Closed)) {
				params.bottomMargin = getDimension(R.dimen.remaining_counter_bottom_margin_with_effect_bar);
			} else {
				params.bottomMargin = ignoredHeightUnderEffectPanel + getDimension(R.dimen.remaining_counter_bottom_margin);
			}
			break;
		default:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			if (m_EffectControlUI != null && !m_EffectControlUI.effectControlBarState.isValueEquals(UIState.Closed)) {
				params.topMargin = getDimension(R.dimen.indicator_remaining_counter_container_top_margin_effetc_on);
			} else {
				params.topMargin = ignoredHeightUnderEffectPanel + getDimension(R.dimen.indicator_remaining_counter_container_top_margin);
			}
			break;
		}

		m_RemainingCounterContainer.setLayoutParams(params);
		m_RemainingCounterRotateContainer.setRotation(orientation);
	}

	/**
	 * A show request that does not apply turns into a cancel of any visible toast. Those cases
	 * are: not the front camera, tap-to-capture disabled, a camera switch, Video mode, a start
	 * mode without photo, or the action screen open. With a toast manager present, a non-forced
	 * request does nothing, so only forced calls display the toast. A popup bubble defers the
	 * toast, and a later bubble-closed callback retries it.
	 */
	final void updateTapCaptureBubbleToast(boolean showToast, boolean force) {

		LOG.V(TAG, "updateTapCaptureBubbleToast() - showToast = " + showToast + ", forceUpdate = " + force);

		if (showToast) {

			if (!getCameraType().isFrontCamera()
					|| !getSettings().getProperty(CameraSettings.PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED)
					|| getCameraActivity().isSwitchingCamera.getValue()
					|| (getCameraMode() == CameraMode.Video)
					|| !getCameraActivity().getStartMode().supportsPhotoMode
					|| getCameraActivity().isActionScreenOpen()) {

				LOG.V(TAG, "updateTapCaptureBubbleToast() - No need to show toast");

				updateTapCaptureBubbleToast(false, true);

				return;
			}

			if (getCameraActivity().hasPopupBubble.getValue()) {
				LOG.V(TAG, "updateTapCaptureBubbleToast() - has popup bubble, skip the updating");
				return;
			}

			if (force == false && m_ToastManager != null) {
				LOG.V(TAG, "updateTapCaptureBubbleToast() - No need to update.");
				return;
			}

			if (m_ToastManager != null) {

				// countDownSecond holds a string resource id, chosen by whether a self timer is
				// set.
				int countDownSecond = getCameraActivity().getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER) ? R.string.tap_capture_with_timer
						: R.string.tap_capture_no_timer;
				m_TapCaptureToastHandle = m_ToastManager.showToast(countDownSecond);
				// Marks the toast as shown so that callbacks do not repeat it until a camera,
				// mode, timer or setting change, or a pause, clears the flag.
				m_Is1stTapCaptureToastShown = true;
			}
		} else {
			// Cancels only a toast this component started, then forgets its handle.
			if (m_ToastManager != null && m_TapCaptureToastHandle != null) {
				m_ToastManager.cancelToast(m_TapCaptureToastHandle);
			}
			m_TapCaptureToastHandle = null;
		}
	}

	/**
	 * In Photo mode, reads the self-timer interval for the current camera. In every case, the icon
	 * image is then cleared and the container resized, which collapses it to 0x0.
	 */
	final void updateSelfTimerIndicator() {
		Duration selfTimerSeconds;

		if (m_SelfTimerIndicatorContainer != null) {
			if (getCameraMode() == CameraMode.Photo) {

				if (getCameraType().isMainCamera()) {
					selfTimerSeconds = getSettings().getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL);
				} else {
					selfTimerSeconds = getSettings().getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL);
				}

				final int seconds = (int) selfTimerSeconds.getSeconds();
			}

			m_SelfTimerIndicator.setImageDrawable(null);

			updateIndicatorOrientation(m_SelfTimerIndicatorContainer, m_SelfTimerIndicator);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// // Private member variables

	private ICaptureModeManager m_CaptureModeManager;

	private ToastComponent m_ToastManager;

	private IUIRotationManager m_RotationManager;

	private TextView m_PhotoRemainingCounter;

	private TextView m_VideoRemainingCounter;

	/**
	 * Reset to Initial by resolution, capture mode, Zoe, storage and pause changes. Otherwise it
	 * is written only by showRemainingCounter(Hashtable).
	 */
	RemainingCounterState m_RemainingCounterState = RemainingCounterState.Initial;

	private IEffectControlUI m_EffectControlUI;

	private View m_RemainingCounterPaddingView;

	private View m_PhotoRemainingCounterContainer;

	private View m_VideoRemainingCounterContainer;

	private View m_RemainingCounterContainer;

	/**
	 * True once the tap-capture toast has been displayed. Several callbacks clear it so the toast
	 * can appear again.
	 */
	boolean m_Is1stTapCaptureToastShown;

	private RotateRelativeLayout m_AutoSceneIndicatorContainer;

	TextView m_AutoSceneIndicator;

	RotateRelativeLayout m_SelfTimerIndicatorContainer;

	RotateRelativeLayout m_MuteIndicatorContainer;

	ImageView m_SelfTimerIndicator;

	ImageView m_MuteIndicator;

	private ImageView m_PhotoRemainingCounterImageView;

	private RotateRelativeLayout m_RemainingCounterRotateContainer;

	/**
	 * Starts false. It is set true after each display decision and false when a hide completes,
	 * and it is mirrored to the activity in initializeOverride.
	 */
	final Property<Boolean> isRemainingCounterVisible = Property.create("IndicatorsUI.IsRemainingCounterVisible", 2, this, false);
	IZoeController m_ZoeController;
	/**
	 * Handle of the current tap-capture toast, kept so it can be cancelled. It is null when none
	 * is showing.
	 */
	private Handle m_TapCaptureToastHandle;
	private IPanoramaPlusController m_PanoramaPlusController;
}
