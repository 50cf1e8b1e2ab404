/*
 * Counts how many saved videos had each whole-second duration, in four separate tables: main
 * camera, front camera, split capture with the dual camera on, and human-joint mode. The table is
 * chosen by the capture mode in effect when recording started. A recording-start trigger takes a
 * snapshot of the capture mode, and the media-saved handler then increments the matching table
 * entry and sets that table's changed flag. The tables persist in settings as comma-separated
 * "duration=count" strings: pausing the activity writes any changed table, and resuming re-reads
 * all four. When a video is saved while paused, the tables are reloaded before the increment and
 * written back right after it.
 */
package com.htc.camera.bi;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.MainCameraCaptureMode;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.trigger.Trigger;

import java.util.HashMap;

public class VideoDurationStatisticController extends CameraActivityComponent {

	/**
	 * Looked up once at initialization; if null, split-capture videos are never counted.
	 */
	IDualCameraController mDualCameraController;
	
	/**
	 * Capture mode snapshot taken at recording start; it is reset to null on initialization, and
	 * saves that arrive while it is null are not counted.
	 */
	CaptureMode captureMode;
    /**
     * Changed flags, one per table, set by each increment and cleared by saveToPreference; they
     * decide which tables a save writes and whether pausing saves at all.
     */
    boolean mMainHasChanged;
	boolean mFrontHasChanged;
	boolean mSynchronizedHasChanged;
	boolean mCropMeInHasChanged;

	public VideoDurationStatisticController(HTCCamera context) {
		super("VideoDurationStatisticController", true, context, 0);
	}

	/**
	 * Each table maps a duration in whole seconds to the number of saved videos with that
	 * duration, e.g. {12=3} after three 12-second clips.
	 */
	private HashMap<Integer,Integer> mMainVideoHistoryTable = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> mFrontVideoHistoryTable = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> mSynchronizedVideoHistoryTable = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> mCropMeInVideoHistoryTable = new HashMap<Integer,Integer>();


	@Override
	protected void initializeOverride() {
		super.initializeOverride();

		HTCCamera cameraActivity = getCameraActivity();

		mDualCameraController = getUIComponent(IDualCameraController.class);

		// Loaded before the handlers are registered, so the first counted video is added on top of
		// the persisted totals.
		loadFromPreference();

		captureMode = null;

		cameraActivity.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, new EventHandler<MediaSaveEventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> eventKey, MediaSaveEventArgs e) {
				// Only video saves are counted; other media saves are ignored.
				if(e.mediaInfo.isVideo()) {
					// Passes the mode captured when recording started, not the current one, so a
					// mode switch between start and save does not move the count.
					rebuildComposeKey(e,captureMode);
				}
			}
		});

		legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Started) {
			@Override
			protected void onEnter() {
				ICaptureModeManager modeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
				if(modeManager!=null){
					captureMode = modeManager.captureMode.getValue();
				}
			}
		});
		
		cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				if(e.newValue){
					// Skips the write when nothing has been counted since the last save.
					if(mFrontHasChanged||mMainHasChanged||mSynchronizedHasChanged||mCropMeInHasChanged){
						saveToPreference();
					}
				}else{
					// On resume the in-memory tables are rebuilt from settings, which matters
					// because saveToPreference clears each table it writes.
					loadFromPreference();
				}

			}
		});

	}

	/**
	 * Replaces all four tables with parsed settings: each string is split on commas, each piece
	 * containing "=" is split into duration and count, pieces without "=" are skipped, and a
	 * repeated duration keeps its last count. For example "5=3,12=1" gives {5=3, 12=1}.
	 */
	protected void loadFromPreference() {
		mFrontVideoHistoryTable.clear();
		mMainVideoHistoryTable.clear();
		mSynchronizedVideoHistoryTable.clear();
		mCropMeInVideoHistoryTable.clear();
		
		CameraSettings settingManager = getSettings();
		String frontVideoDuration = settingManager.getString("pref_bi_frontcam_video_duration");
		String mainVideoDuration = settingManager.getString("pref_bi_maincam_video_duration");
		String synVideoDuration  = settingManager.getString("pref_bi_synchronized_video_duration");
		String cropmeinVideoDuration  = settingManager.getString("pref_bi_cropmein_video_duration");
		// One try covers all four strings in the order front, main, synchronized, crop-me-in, so a
		// bad piece such as "5=x", or "5=" whose split yields a single element, logs an error and
		// leaves that table partly filled and the later ones empty.
		try {
			if(frontVideoDuration!=null && frontVideoDuration.length()>0){
				String[] typeAndTime = frontVideoDuration.split(",");
				int videoDurationType; 
				int videoDurationTimes; 
				for(String s_typeAndTime:typeAndTime){
					if(s_typeAndTime.contains("=")){
						String[] s_type_time = s_typeAndTime.split("=");
						videoDurationType = Integer.parseInt(s_type_time[0]);
						videoDurationTimes = Integer.parseInt(s_type_time[1]);
						mFrontVideoHistoryTable.put(videoDurationType, videoDurationTimes);
					}
				}
			}
			if(mainVideoDuration!=null && mainVideoDuration.length()>0){
				String[] typeAndTime = mainVideoDuration.split(",");
				int videoDurationType; 
				int videoDurationTimes; 
				for(String s_typeAndTime:typeAndTime){
					if(s_typeAndTime.contains("=")){
						String[] s_type_time = s_typeAndTime.split("=");
						videoDurationType = Integer.parseInt(s_type_time[0]);
						videoDurationTimes = Integer.parseInt(s_type_time[1]);
						mMainVideoHistoryTable.put(videoDurationType, videoDurationTimes);
					}
				}
			}
			if(synVideoDuration!=null && synVideoDuration.length()>0){
				String[] typeAndTime = synVideoDuration.split(",");
				int videoDurationType; 
				int videoDurationTimes; 
				for(String s_typeAndTime:typeAndTime){
					if(s_typeAndTime.contains("=")){
						String[] s_type_time = s_typeAndTime.split("=");
						videoDurationType = Integer.parseInt(s_type_time[0]);
						videoDurationTimes = Integer.parseInt(s_type_time[1]);
						mSynchronizedVideoHistoryTable.put(videoDurationType, videoDurationTimes);
					}
				}
			}
			if(cropmeinVideoDuration!=null && cropmeinVideoDuration.length()>0){
				String[] typeAndTime = cropmeinVideoDuration.split(",");
				int videoDurationType; 
				int videoDurationTimes; 
				for(String s_typeAndTime:typeAndTime){
					if(s_typeAndTime.contains("=")){
						String[] s_type_time = s_typeAndTime.split("=");
						videoDurationType = Integer.parseInt(s_type_time[0]);
						videoDurationTimes = Integer.parseInt(s_type_time[1]);
						mCropMeInVideoHistoryTable.put(videoDurationType, videoDurationTimes);
					}
				}
			}
		}catch (Exception e) {
			LOG.E(TAG, "loadFromPreference() - Error when parse integer", e);
		}
	}

	/**
	 * Adds one to the table for currentCaptureMode at the video's duration; videos with no
	 * duration or no mode snapshot change nothing.
	 */
	protected void rebuildComposeKey(MediaSaveEventArgs e,CaptureMode currentCaptureMode) {
		HTCCamera cameraActivity = getCameraActivity();

		// While paused, an earlier save may have cleared the tables, so they are re-read first and
		// the increment lands on the persisted total.
		if(cameraActivity.isActivityPaused.getValue()){
			loadFromPreference();
		}
		//======== Count how often this duration occurred in the table of the current capture mode ========//
        int lenght = 0;
        if (e.mediaInfo.duration != null) {
        	// The value from getSeconds() is cast to int and used directly as the table key.
        	lenght = (int) e.mediaInfo.duration.getSeconds();
        	if(currentCaptureMode==null){
        		return;
        	}
        	if(currentCaptureMode instanceof MainCameraCaptureMode){
        		// A missing duration starts at 1; an existing one is bumped, so {12=2} becomes
        		// {12=3}.
        		if (mMainVideoHistoryTable.containsKey(lenght)) {
            		int count = mMainVideoHistoryTable.get(lenght);
            		count = count + 1 ;
                    mMainVideoHistoryTable.put(lenght, count );
            	}else{
                    mMainVideoHistoryTable.put(lenght, 1);
                }
            	mMainHasChanged = true;
        	}else if(currentCaptureMode instanceof FrontCameraCaptureMode){
        		if (mFrontVideoHistoryTable.containsKey(lenght)) {
            		int count = mFrontVideoHistoryTable.get(lenght);
            		count = count + 1 ;
                    mFrontVideoHistoryTable.put(lenght, count );
            	}else{
                    mFrontVideoHistoryTable.put(lenght, 1);
                }
        		mFrontHasChanged = true;
            }else if(currentCaptureMode instanceof SplitCaptureMode){
            	// Split capture is counted only when the dual camera controller exists and reports
            	// dual camera enabled; otherwise no table or flag changes.
            	if (mDualCameraController != null && mDualCameraController.isDualCameraEnabled.getValue()) {
            		// add dual camera video BI(synchronized recording scene) info
            		if (mSynchronizedVideoHistoryTable.containsKey(lenght)) {
            			int count = mSynchronizedVideoHistoryTable.get(lenght);
            			count = count + 1 ;
                        mSynchronizedVideoHistoryTable.put(lenght, count );
                	} else {
                        mSynchronizedVideoHistoryTable.put(lenght, 1);
                    }
                	mSynchronizedHasChanged = true;
            	}
            }else if(currentCaptureMode instanceof HumanJointCaptureMode){
            	if (mCropMeInVideoHistoryTable.containsKey(lenght)) {
            		int count = mCropMeInVideoHistoryTable.get(lenght);
            		count = count + 1 ;
                    mCropMeInVideoHistoryTable.put(lenght, count );
            	}else{
                    mCropMeInVideoHistoryTable.put(lenght, 1);
                }
            	mCropMeInHasChanged = true;
            }
        	// The pause handler has already run in this case, so the change is written here
        	// instead of waiting for the next pause.
        	if(cameraActivity.isActivityPaused.getValue()){
        		saveToPreference();
        	}
        }
	}

	/**
	 * Serializes each changed table as "duration=count" pieces joined by commas and writes it
	 * under its setting name, then clears that table and its flag. Unchanged tables stay as they
	 * are in memory and in settings. Piece order follows HashMap iteration and is not fixed, which
	 * loadFromPreference does not depend on.
	 */
	protected void saveToPreference() {
		StringBuilder sb = new StringBuilder();
		CameraSettings settingManager = getSettings();
		if(mFrontHasChanged)
		{
			for(int type_key:mFrontVideoHistoryTable.keySet()){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append(type_key).append("=").append(mFrontVideoHistoryTable.get(type_key));
			}

			String value = sb.toString();
			// The builder is shared by all four tables, so it is emptied before the next one is
			// serialized.
			sb.delete(0, sb.length());
			// The table stays empty in memory until loadFromPreference runs again, either on
			// resume or at the next save while paused.
			mFrontVideoHistoryTable.clear();
			settingManager.set("pref_bi_frontcam_video_duration", value);
			mFrontHasChanged = false;
		}
		if(mMainHasChanged){
			for(int type_key:mMainVideoHistoryTable.keySet()){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append(type_key).append("=").append(mMainVideoHistoryTable.get(type_key));
			}
			String value = sb.toString();
			sb.delete(0, sb.length());
			mMainVideoHistoryTable.clear();
			settingManager.set("pref_bi_maincam_video_duration", value);
			mMainHasChanged = false;
		}
		if(mSynchronizedHasChanged){
			for(int type_key:mSynchronizedVideoHistoryTable.keySet()){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append(type_key).append("=").append(mSynchronizedVideoHistoryTable.get(type_key));
			}
			String value = sb.toString();
			sb.delete(0, sb.length());
			mSynchronizedVideoHistoryTable.clear();
			settingManager.set("pref_bi_synchronized_video_duration", value);
			mSynchronizedHasChanged = false;
		}
		if(mCropMeInHasChanged){
			for(int type_key:mCropMeInVideoHistoryTable.keySet()){
				if(sb.length()!=0){
					sb.append(",");
				}
				sb.append(type_key).append("=").append(mCropMeInVideoHistoryTable.get(type_key));
			}
			String value = sb.toString();
			sb.delete(0, sb.length());
			mCropMeInVideoHistoryTable.clear();
			settingManager.set("pref_bi_cropmein_video_duration", value);
			mCropMeInHasChanged = false;
		}
	}
}
