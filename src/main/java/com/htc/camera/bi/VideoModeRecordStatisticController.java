/*
 * Counts video recordings per combination of settings, using a colon-separated compose key built
 * from camera type, effect, slow motion, video quality, review duration, stabilization, video
 * scene and capture mode. The key and its stored count are derived when preview first starts, and
 * they are rebuilt whenever split capture becomes active. Each recording start increments the
 * count and stores it under the current key. rebuildComposeKeyTable, the count accessors and three
 * of the key parts are inherited from MediaStatisticController. writeBehaviorData stores data
 * under the same preference name that rebuildComposeKeyTable is given.
 */
package com.htc.camera.bi;

import com.htc.camera.CameraSettings;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.RecordingState;
import com.htc.camera.Resolution;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.MainCameraCaptureMode;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.FastFullHDScene;
import com.htc.camera.effect.FastHDScene;
import com.htc.camera.effect.HdrVideoScene;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.trigger.Trigger;

public class VideoModeRecordStatisticController extends MediaStatisticController {

	private IEffectManager m_EffectManager;
	IDualCameraController mDualCameraController;
	ISplitVideoController mSplitVideoController;

	public VideoModeRecordStatisticController(HTCCamera context) {
		super("VideoModeRecordStatisticController", true, context, 0);
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		m_EffectManager = getUIComponent(IEffectManager.class);
		mDualCameraController = getUIComponent(IDualCameraController.class);
		// If this is null, no split-capture listener is registered and capture mode value "4" is
		// never produced.
		mSplitVideoController = getUIComponent(ISplitVideoController.class);
		rebuildComposeKeyTable("pref_bi_video_setting_recording_history");

		HTCCamera cameraActivity = getCameraActivity();

		legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
			@Override
			protected void onEnter() {
				// Only the first preview start with no key builds one; later preview restarts keep
				// the current key and count.
				if (mComposeKey == null) {
					mComposeKey = rebuildComposeKey();
					m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
				}
			}
		});

		legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Started) {
			@Override
			protected void onEnter() {
				// Counts the recording at the moment it starts and stores the new total under the
				// current key straight away.
				m_mediaTaken++;
				setMediaCountInComposeKeyTable(mComposeKey, m_mediaTaken);
			}
		});

		if (mSplitVideoController != null) {
			mSplitVideoController.isSplitCaptureActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
				@Override
				public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e) {
					// Only the switch to active rebuilds the key; turning split capture off leaves
					// the current key in place.
					if (e.newValue) {
						mComposeKey = rebuildComposeKey();
						m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
					}
				}
			});
		}
	}

	protected String getSlowMotionKeyValue() {
		// "1" only for a slow-motion scene, the same condition that gives scene value "1".
		return (m_EffectManager.currentVideoScene.getValue() instanceof SlowMotionScene) ? "1" : "0";
	}

	protected String getVideoQualityKeyValue() {
		ICaptureResolutionManager resolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
		Resolution videoResolution = resolutionManager.videoResolution.getValue();
		// Null when no video resolution is set, which makes rebuildComposeKey return null.
		return (videoResolution != null) ? videoResolution.getKeyName() : null;
	}

	protected String getVideoStabilizationKeyValue() {
		boolean digitalStabilization;
		// Where stabilization cannot be selected, it is reported as on ("1").
		digitalStabilization = FeatureConfig.canSelectVideoStabilization() ?
				getSettings().isVideoStabilizationEnabled.getValue() : true;
		return (digitalStabilization) ? "1" : "0";
	}

	protected String getVideoSceneKeyValue() {
		EffectBase videoScene = m_EffectManager.currentVideoScene.getValue();
		if (videoScene instanceof SlowMotionScene) {
			return "1";
		} else if (videoScene instanceof FastHDScene) {
			return "2";
		} else if (videoScene instanceof HdrVideoScene) {
			return "3";
		} else if(videoScene instanceof FastFullHDScene) {
			return "4";
		} else {
			return "0";
		}
	}

	/**
	 * Checks in order: a user-defined mode gives "0" whatever its class, then main "1", front "2",
	 * split "3" with dual camera enabled or "4" with split capture active, and human joint "5". A
	 * split mode with neither, a mode without video support, other mode types and a missing
	 * manager all fall through to "1", the same value as main camera.
	 */
	protected String getCaptureModeValue() {
		ICaptureModeManager modeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
		if (modeManager != null) {
			CaptureMode currentCaptureMode = modeManager.captureMode.getValue();
			if (currentCaptureMode.isVideoModeSupported.getValue()) {
				if (currentCaptureMode.isUserDefined()) {
					return "0";
				} else if (currentCaptureMode instanceof MainCameraCaptureMode) {
					return "1";
				} else if (currentCaptureMode instanceof FrontCameraCaptureMode) {
					return "2";
				} else if (currentCaptureMode instanceof SplitCaptureMode) {
					if (mDualCameraController != null && mDualCameraController.isDualCameraEnabled.getValue()) {
						return "3";
					} else if (mSplitVideoController != null && mSplitVideoController.isSplitCaptureActive.getValue()){
						return "4";
					}
				} else if(currentCaptureMode instanceof HumanJointCaptureMode) {
					return "5";
				}
			}
		}
		return "1"; 
	}	

	@Override
	protected String rebuildComposeKey() {
		String composeKey = null;
		// A null key results when mIsResetToDefault is set or the video quality is unknown.
		if (mIsResetToDefault == false) {
			// The capacity of 11 is only the starting size; the buffer grows as the fields are
			// appended.
			StringBuffer buf = new StringBuffer(11);
			String videoQuality = getVideoQualityKeyValue();
			if (videoQuality != null) {
				// Eight fields in fixed positions: for a slow-motion front-camera recording with
				// stabilization on, fields three, six and seven are "1" and field eight is "2".
				composeKey = buf.append(getCameraTypeKeyValue()).append(":")
						.append(getEffectKeyValue()).append(":")
						.append(getSlowMotionKeyValue()).append(":")
						.append(videoQuality).append(":")
						.append(getReviewDurationKeyValue()).append(":")
						.append(getVideoStabilizationKeyValue()).append(":")
						.append(getVideoSceneKeyValue()).append(":")
						.append(getCaptureModeValue()).toString();
			}
		}
		return composeKey;
	}

	@Override
	protected void writeBehaviorData(String behaviorData) {
		CameraSettings preferenceManager = getSettings();
		preferenceManager.set("pref_bi_video_setting_recording_history", behaviorData);
	}
}
