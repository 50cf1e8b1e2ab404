/*
 * Keeps a running count of captures made in Zoe capture mode and persists it as one settings
 * string. Each saved-media event in that mode adds one to a bucket: Zoe MPEG-4 videos by whole
 * seconds of duration, other JPEG photos under key 0. Counts live in memory while the activity
 * runs. Pausing writes them out and clears the table, and resuming reloads them. An event that
 * arrives while paused first reloads, then counts, then saves at once.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.zoe.ZoeCaptureMode;

import java.util.HashMap;

public class ZoeFileEnabledStatisticController extends BaseUIComponent {

    /**
     * Set whenever a count is added and cleared by saveToPreference; the pause callback only
     * writes when it is true.
     */
    boolean mHasChanged = false;
    // Count per duration in seconds; -1 collects durations over 60 seconds, 0 collects photos.
    HashMap<Long, Integer> mZoeHistoryTable = new HashMap<Long, Integer>();

	/***
     * Constructor.
     * 
     * @param cameraActivity
     *            The camera activity.
     */
    public ZoeFileEnabledStatisticController(HTCCamera cameraActivity) {
        super("ZoeFileEnabledStatisticController", true, cameraActivity, 0);
    }
	
    /*
     * (non-Javadoc)
     * @see com.htc.camera.component.BaseUIComponent#initializeOverride()
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        final HTCCamera cameraActivity = getCameraActivity();
        
        // Loads before the handlers are registered, so new counts add to the stored history rather
        // than replacing it.
        loadFromPreference();
        cameraActivity.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, new EventHandler<MediaSaveEventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs e) {
				ICaptureModeManager captureModeManager = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
				if (captureModeManager != null && captureModeManager.captureMode.getValue() instanceof ZoeCaptureMode) {
					// A pause has already saved and cleared the table, so it is reloaded before
					// counting; otherwise the save below would overwrite stored totals.
					if (cameraActivity.isActivityPaused.getValue().booleanValue()) {
						loadFromPreference();
					}

			        // Counts a video only when it is the last media of the capture, MPEG-4, named
			        // with "ZOE_", and has a duration; otherwise nothing is counted.
			        if (e.isLastMediaInCapture && e.mediaInfo.fileFormat == FileFormat.Mpeg4 && e.mediaInfo.filePath.fileName.contains("ZOE_")) {
		    			if (e.mediaInfo.duration != null) {
		    				long videoDuration = e.mediaInfo.duration.getSeconds();

				        	// For example, 45 seconds goes to key 45, exactly 60 to key 60, and 61
				        	// to key -1.
				        	if (videoDuration <= 60) {
								if (mZoeHistoryTable.containsKey(new Long(videoDuration))) {
				        			int value = mZoeHistoryTable.get(new Long(videoDuration));
			                        mZoeHistoryTable.put(new Long(videoDuration), new Integer(value + 1));
			                	} else {
			                        mZoeHistoryTable.put(new Long(videoDuration), new Integer(1));
			                	}
		                    } else {
		                    	if (mZoeHistoryTable.containsKey(new Long(-1))) {
				        			int value = mZoeHistoryTable.get(new Long(-1));
			                        mZoeHistoryTable.put(new Long(-1), new Integer(value + 1));
			                	} else {
			                        mZoeHistoryTable.put(new Long(-1), new Integer(1));
			                	}
		                    }
		                    mHasChanged = true;
					        // The pause callback will not fire again while already paused, so the
					        // count is written out immediately.
					        if (cameraActivity.isActivityPaused.getValue().booleanValue()) {
					        	saveToPreference();
							}
			        	}
			        } else if (e.isLastMediaInCapture && e.mediaInfo.fileFormat == FileFormat.Jpeg && !e.mediaInfo.filePath.fileName.contains("ZOE_")) {
	                    if (mZoeHistoryTable.containsKey(new Long(0))) {
		        			int value = mZoeHistoryTable.get(new Long(0));
	                        mZoeHistoryTable.put(new Long(0), new Integer(value + 1));
	                	} else {
	                        mZoeHistoryTable.put(new Long(0), new Integer(1));
	                	}
	                    mHasChanged = true;
				        if (cameraActivity.isActivityPaused.getValue().booleanValue()) {
				        	saveToPreference();
						}
			        }
				}
			}
		});

        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>(){
			@Override
			public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
				// Pausing saves only if something changed; resuming always reloads, replacing the
				// in-memory table.
				if (e.newValue) {
					if (mHasChanged) {
						saveToPreference();
					}
				} else {
					loadFromPreference();
				}
			}
		});
    }

	protected void loadFromPreference() {
		mZoeHistoryTable.clear();
		String fromSettings = getSettings().getString("pref_bi_zoe_file_enabled_history");
		// A missing or empty string leaves the table empty, so every bucket reads as zero.
		if (fromSettings != null && fromSettings.length() > 0) {
			try {
				String[] tableItems = fromSettings.split(",");
				for (String item : tableItems) {
					if (item.contains("=")) {
						String[] itemSplit = item.split("=");
						// An entry such as "12=3" becomes key 12 with count 3. A parse error ends
						// the loop, keeping only entries read before it.
						Long key = Long.parseLong(itemSplit[0]);
						Integer value = Integer.parseInt(itemSplit[1]);
						mZoeHistoryTable.put(key, value);
					}
				}
			} catch (Exception e) {
				LOG.E(TAG, "loadFromPreference() - Error when parse integer", e);
			}
		}
	}

	protected void saveToPreference () {
		StringBuilder encodeString = new StringBuilder();
		// Always writes keys 0 through 60 and then -1, writing 0 for absent keys, e.g.
		// "0=0,1=0,...,60=0,-1=2"; any other key in the table is not written.
		for (Long i = 0L; i <= 60; i++) {
			encodeString.append(i);
			encodeString.append("=");
			encodeString.append(mZoeHistoryTable.containsKey(new Long(i)) ? mZoeHistoryTable.get(new Long(i)) : 0);
			encodeString.append(",");

		}
		encodeString.append(-1);
		encodeString.append("=");
    	encodeString.append(mZoeHistoryTable.containsKey(new Long(-1)) ? mZoeHistoryTable.get(new Long(-1)) : 0);
		String result = encodeString.toString();
		encodeString.delete(0, encodeString.length());
		// The table is emptied after saving, so it must be reloaded before counting resumes.
		mZoeHistoryTable.clear();
		getSettings().set("pref_bi_zoe_file_enabled_history", result);
		mHasChanged = false;
	}
}
