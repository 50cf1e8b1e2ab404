package com.htc.camera.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.camera.Duration;

import java.util.Map;

/**
 * Class implementing logic to upgrade application preferences to version 2014-07-25.
 */
public class DurationUpgradeWorker extends PreferenceUpgradeWorker
{
	/**
	 * Initializes a new instance.
	 */
	public DurationUpgradeWorker()
	{
		// This worker upgrades from 20121018 to 20140725. It expects the _main key that
		// PhotoSizeModeUpgradeWorker writes.
		super(20121018, 20140725);
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceUpgradeWorker#upgradePreferences(android.content.Context, java.util.Map, android.content.SharedPreferences.Editor)
	 */
	@Override
	public void upgradePreferences(Context context, Map<String, ?> oldPrefs, SharedPreferences.Editor newPrefs)
	{
		// Replace name of duration 'no limit' to 'infinite'.
		String[] prefs = new String[] { "pref_camera_review_duration_main", "pref_camera_review_duration_front" };
		for (int i = prefs.length - 1 ; i >= 0; --i)
		{
			// Only the exact string "no_limit" is replaced; any other value, or a missing one, is
			// left as it is.
			if ("no_limit".equals(oldPrefs.get(prefs[i])))
				newPrefs.putString(prefs[i], Duration.INFINITE.serializeToString());
		}
	}
}
