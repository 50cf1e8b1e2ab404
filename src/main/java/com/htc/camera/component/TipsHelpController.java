/*
 * Counts photos taken and videos recorded, keeps both totals in the settings, and uses capture
 * events to promote or suppress tips topics by sending a broadcast. A topic is suppressed after
 * its feature has been used three times, and promoted once the total count for its mode reaches
 * the topic's threshold. Each topic's state lives in the settings, with status -1 when unset, 1
 * when promoted and 0 when suppressed. The static map is shared by all instances, and entries are
 * removed from it once a topic is suppressed, so later events skip that topic. Settings must be
 * fetched in initializeOverride before any callback fires; after deinitializeOverride the helpers
 * fall back to their defaults.
 */
package com.htc.camera.component;

import android.content.Intent;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.HdrScene;
import com.htc.camera.effect.HdrVideoScene;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.PanoramaScene;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.zoe.IZoeController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class TipsHelpController - Promotes or suppresses tips topics according to usage counts.
 */
public class TipsHelpController extends CameraComponent {
	
	public TipsHelpController(HTCCamera owner) { 
		super("TipsHelpController", false, owner);
	}
	
	/** Used to flag the specific topic with string name. */
	static class CameraTopicInfo 
	{
		/**
		 * Settings key for the topic's status (-1, 0 or 1).
		 */
		private String mPrefTopic;
		/**
		 * Settings key for how often the topic's feature has been used, counted toward
		 * suppression.
		 */
		private	String mPrefCount;
		/**
		 * Sent as the broadcast's actionCoverage extra.
		 */
		private String mIntentExtra;
		/**
		 * Total count of photos or videos, chosen by mMode, at which the topic is promoted.
		 */
		private int mThreshold;
		CameraMode mMode;
		
		public CameraTopicInfo(String pref_topic_name, String pref_count_name,
				String intent_extra_name, int threshold, CameraMode mode) {
			mPrefTopic = pref_topic_name;
			mPrefCount = pref_count_name;
			mIntentExtra = intent_extra_name;
			mThreshold = threshold;
			mMode = mode;
		}
	};
	
	enum CameraTopic {
		BURST,
		PANORAMA, 
		ZOE,
		HDR,
		VIDEO_HDR,
		SLOW_MOTION
	};
	
	/**
	 * Filled once by the static initializer and never refilled, so a removed topic stays out for
	 * as long as the class stays loaded.
	 */
	static HashMap<CameraTopic, CameraTopicInfo> m_TopicList = new HashMap<CameraTopic, CameraTopicInfo>();
	
	static {
		initTopicInfo();
	}
	
	CameraSettings m_Settings;
	IEffectManager m_EffectManager;
	IZoeController m_ZoeController;

	/**
	 * Media saved in the current capture; kept in memory only and reset after the last media of
	 * each capture.
	 */
	int m_PhotoCount;
	int m_PhotoTakenCount;
	int m_VideoRecordedCount;

	@Override protected void initializeOverride() {
		super.initializeOverride();
		
		HTCCamera owner = getCameraActivity();
		
		m_Settings = getSettings();
		m_EffectManager = getUIComponent(IEffectManager.class);
		m_ZoeController = getUIComponent(IZoeController.class);
		
		// Get saved PhotoTaken and VideoRecorded count.
		m_PhotoTakenCount = m_Settings.getInt("pref_photo_taken_count", 0);
		// Both totals are restored from settings, so promotion thresholds add up across sessions.
		m_VideoRecordedCount = m_Settings.getInt("pref_video_recorded_count", 0);
		
		
		// Suppress or promote certain TopicKey if threshould is reached
		owner.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			@Override public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> args) {
				// Only the change into TakingPicture counts. The total is increased before the
				// promotion loop so that the loop sees the new value.
				if (args.newValue == TakingPictureState.TakingPicture) {
					// After taken a picture, increase the count, and check the threshold
					boolean bResult;
					EffectBase currentScene = m_EffectManager != null ? m_EffectManager.currentScene.getValue() : null;
					
					m_Settings.set("pref_photo_taken_count", ++m_PhotoTakenCount);
					
					// The branches exclude each other: at most one topic is suppressed per shot,
					// and Zoe is checked only when the scene is neither panorama nor HDR.
					if (currentScene instanceof PanoramaScene) {
						bResult = checktoSuppressTopic(CameraTopic.PANORAMA);
						LOG.V(TAG, "suppress panorama result: " + bResult);
					}					
					else if (currentScene instanceof HdrScene) {
						bResult = checktoSuppressTopic(CameraTopic.HDR);
						LOG.V(TAG, "suppress HDR result: " + bResult);
					}
					else if (m_ZoeController != null && m_ZoeController.isZoeActive.getValue()) {
						bResult = checktoSuppressTopic(CameraTopic.ZOE);
						LOG.V(TAG, "suppress Zoe result: " + bResult);
					}
					
					// check to promote some topic
					for (CameraTopic topic : new ArrayList<CameraTopic>(m_TopicList.keySet())) {
						if (m_TopicList.get(topic).mMode == CameraMode.Photo)
							checktoPromoteTopic(topic);
					}
				}
				return;
			}
		});
		
		owner.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
				// Only Started counts as a recording; pausing and resuming do not add to the
				// count.
				if (args.newValue == RecordingState.Started) {
					EffectBase currentScene = m_EffectManager != null ? m_EffectManager.currentVideoScene.getValue() : null;
					boolean bResult;
					m_Settings.set("pref_video_recorded_count", ++m_VideoRecordedCount);
					
					if (currentScene instanceof SlowMotionScene) {
						bResult = checktoSuppressTopic(CameraTopic.SLOW_MOTION);
						LOG.V(TAG, "suppress slow motion result: " + bResult);
					}
					else if (currentScene instanceof HdrVideoScene) {
						bResult = checktoSuppressTopic(CameraTopic.VIDEO_HDR);
						LOG.V(TAG, "suppress hdr video result: " + bResult);
					}
					
					// Both loops iterate a copy of the keys because checktoPromoteTopic can remove
					// entries, and removing during iteration of the live key set would throw
					// ConcurrentModificationException.
					for (CameraTopic topic : new ArrayList<CameraTopic>(m_TopicList.keySet())) {
						if (m_TopicList.get(topic).mMode == CameraMode.Video)
							checktoPromoteTopic(topic);
					}
				}				
			}
		});
		
		owner.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, new EventHandler<MediaSaveEventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs e) {
				++m_PhotoCount;
				// Burst is counted only for a capture that saved more than one media in the
				// ContinuousBurst scene, e.g. 5 saves gives m_PhotoCount 5 at the last one, while
				// a single shot gives 1 and is skipped.
				if (e.isLastMediaInCapture) {
					if (m_PhotoCount > 1 && getCameraActivity().autoDetectedScene.getValue() == AutoDetectedScene.ContinuousBurst) {
						final boolean bSuppress = checktoSuppressTopic(CameraTopic.BURST);
						LOG.V(TAG, "suppress burst mode result: " + bSuppress);
					}
					m_PhotoCount = 0;
				}
			}
		});
	}

	@Override protected void deinitializeOverride() {
		// With settings cleared, getTopicStatus returns -1, getTopicCount returns 0, and the
		// setters do nothing.
		m_Settings = null;
		m_EffectManager = null;
		m_ZoeController = null;
		super.deinitializeOverride();
	}
	
	/**
	 * For example, PANORAMA is promoted once 40 photos have been taken in total, and SLOW_MOTION
	 * once 5 videos have been recorded.
	 */
	private static void initTopicInfo() {
		m_TopicList.put(CameraTopic.BURST, new CameraTopicInfo(
				"pref_topic_status_burst", "pref_topic_count_burst",
				"topic_tag-camera-continuous_shots", 20, CameraMode.Photo));
		m_TopicList.put(CameraTopic.PANORAMA, new CameraTopicInfo(
				"pref_topic_status_panorama", "pref_topic_count_panorama",
				"topic_tag-camera-panoramic", 40, CameraMode.Photo));
		m_TopicList.put(CameraTopic.ZOE, new CameraTopicInfo(
				"pref_topic_status_zoe", "pref_topic_count_zoe",
				"topic_tag-camera-capture_previous_moments", 10, CameraMode.Photo));
		m_TopicList.put(CameraTopic.HDR, new CameraTopicInfo(
				"pref_topic_status_hdr", "pref_topic_count_hdr",
				"topic_tag-camera-hdr", 30, CameraMode.Photo));
		// The status key is the same as HDR's, so suppressing HDR stores status 0 for VIDEO_HDR
		// too, and its next promotion check then removes it from the map.
		m_TopicList.put(CameraTopic.VIDEO_HDR, new CameraTopicInfo(
				"pref_topic_status_hdr", "pref_topic_count_video_hdr",
				"topic_tag-camera-hdr", 10, CameraMode.Video));
		m_TopicList.put(CameraTopic.SLOW_MOTION, new CameraTopicInfo(
				"pref_topic_statuc_slow_motion", "pref_topic_count_slow_motion",
				"topic_tag-camera-slow_motion", 5, CameraMode.Video));
	}
	
	/**
	 * Callers pass actionToDo 1 to promote and 0 to suppress.
	 */
	private void sendTopicActionBroadcast(String actionCoverage, int actionToDo) {
		HTCCamera owner = getCameraActivity();
		Intent i = new Intent();
		i.setAction("com.htc.learnmore.LOG");
		i.putExtra("callingApp", "com.htc.camera");
		i.putExtra("actionCoverage", actionCoverage);
		i.putExtra("actionToDo", actionToDo);
		owner.sendBroadcast(i);
		LOG.V(TAG, "sendTopicActionBroadcast() : topic = " + actionCoverage + ", action = " + actionToDo);
	}

	// getTopicStatus returns -1 if the preference is not remembered, 0 if the topic is suppressed, 1 if promoted.
	private int getTopicStatus(CameraTopic topic) {
		if (m_Settings == null) {
			LOG.W(TAG, "getTopicStatus() : m_Settings == null");
			return -1;
		}
		// Also returns -1 when nothing is stored, which checktoPromoteTopic treats as an unset
		// topic.
		int iStatus = m_Settings.getInt(m_TopicList.get(topic).mPrefTopic, -1);
		LOG.V(TAG, "getTopicStatus : topic = " + topic + ", status = " + iStatus);
		return iStatus;
	}
	
	private void setTopicStatus(CameraTopic topic, int status) {
		if (m_Settings == null) {
			LOG.W(TAG, "setTopicStatus() : m_Settings == null");
			return;
		}
		m_Settings.set(m_TopicList.get(topic).mPrefTopic, status);
	}
	
	final boolean checktoPromoteTopic(CameraTopic topic) {
		int nCurrentCount;
		int nStatus;
		boolean bPromoted = false;
		if (!m_TopicList.containsKey(topic)) {
			LOG.W(TAG, "promoteTopic() : didn't contain key: " + topic);
			return bPromoted;
		}
		nCurrentCount = m_TopicList.get(topic).mMode == CameraMode.Photo ? m_PhotoTakenCount : m_VideoRecordedCount;
		nStatus = getTopicStatus(topic);
		// True means the count is still below the threshold. For ZOE (threshold 10), a count of 9
		// gives true and nothing happens; a count of 10 with status -1 sets status 1 and
		// broadcasts.
		boolean bChecktoPromote = nCurrentCount < m_TopicList.get(topic).mThreshold;
		if (!bChecktoPromote && nStatus == -1) {
			setTopicStatus(topic, 1);
			sendTopicActionBroadcast(m_TopicList.get(topic).mIntentExtra, 1);
			bPromoted = true;
		} else if (nStatus == 0) {
			m_TopicList.remove(topic);
		}
		
		return bPromoted;
	}
	
	final boolean checktoSuppressTopic(CameraTopic topic) {
		boolean bSuppressed = false;
		if (!m_TopicList.containsKey(topic)) {
			LOG.W(TAG, "suppressTopic() : didn't contain key: " + topic);
			return bSuppressed;
		}
		// An already suppressed topic is only dropped from the map, without counting again.
		if (getTopicStatus(topic) == 0) {
			m_TopicList.remove(topic);			
		} else {
			int nCount = getTopicCount(topic);
			// The increased count is stored before the check, so usage persists across sessions.
			// The third call moves the count from 2 to 3 and suppresses the topic, even if it was
			// promoted before.
			updateTopicCount(topic, ++nCount);
			if (nCount >= 3) {
				bSuppressed = true;
				setTopicStatus(topic, 0);
				sendTopicActionBroadcast(m_TopicList.get(topic).mIntentExtra, 0);
				// Removal comes last because the broadcast reads mIntentExtra from the map entry.
				m_TopicList.remove(topic);			
			}
		}
		
		return bSuppressed;
	}
		
	private int getTopicCount(CameraTopic topic) {
		if (m_Settings == null) {
			LOG.W(TAG, "getTopicCount() : m_Settings == null");
			return 0;
		}
		int iCount = m_Settings.getInt(m_TopicList.get(topic).mPrefCount, 0);
		LOG.V(TAG, "getTopicCount : topic = " + topic + ", count = " + iCount);
		return iCount;
	}
	
	private void updateTopicCount(CameraTopic topic, int count) {
		if (m_Settings == null) {
			LOG.W(TAG, "updateTopicCount() : m_Settings == null");
			return;
		}
		m_Settings.set(m_TopicList.get(topic).mPrefCount, count);
	}
}
