package com.htc.camera.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.camera.PhotoSizeMode;

import java.util.Map;

/**
 * Class implementing logic to upgrade application preferences to version 2012-10-18.
 */
public class PhotoSizeModeUpgradeWorker extends PreferenceUpgradeWorker
{
	/**
	 * Initializes a new instance.
	 */
	public PhotoSizeModeUpgradeWorker()
	{
		// This worker upgrades from 20120925 to 20121018.
		super(20120925, 20121018);
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceUpgradeWorker#upgradePreferences(android.content.Context, java.util.Map, android.content.SharedPreferences.Editor)
	 */
	@Override
	public void upgradePreferences(Context context, Map<String, ?> oldPrefs, SharedPreferences.Editor newPrefs)
	{
		// use photo size mode to replace image ratio setting
		Object imageRatio = oldPrefs.get("pref_camera_image_ratio");
		if (imageRatio instanceof Boolean)
		{
			// True means Wide and false means Regular; a missing value writes nothing.
			newPrefs.putString("pref_photo_size_mode", ((Boolean)imageRatio).booleanValue() ? PhotoSizeMode.Wide.toString() : PhotoSizeMode.Regular.toString());
		}
		// replace name of preference 'pref_camera_review_duration' with 'pref_camera_review_duration_main'
		Object reviewDuration = oldPrefs.get("pref_camera_review_duration");
		// The old key is copied under the new name and is not removed here.
		if (reviewDuration instanceof String)
			newPrefs.putString("pref_camera_review_duration_main", (String)reviewDuration);
	}
}
