package com.htc.camera.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.camera.CameraSettings;

import java.util.Map;

/**
 * Class implementing logic to upgrade application preferences to version 2012-09-25.
 */
public final class TapCaptureUpgradeWorker extends PreferenceUpgradeWorker
{
	/**
	 * Initializes a new instance.
	 */
	public TapCaptureUpgradeWorker()
	{
		// This worker upgrades from 20120619 to 20120925 and follows ImageSettingsUpgradeWorker in
		// the chain.
		super(20120619, 20120925);
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceUpgradeWorker#upgradePreferences(android.content.Context, java.util.Map, android.content.SharedPreferences.Editor)
	 */
	@Override
	public void upgradePreferences(Context context, Map<String, ?> oldPrefs, SharedPreferences.Editor newPrefs)
	{
		// get old value
		final String PREF_NAME_TAP_CAPTURE = "pref_camera_tap_capture";
		final String PREF_NAME_TAP_CAPTURE_FRONT = "pref_camera_tap_capture_front";
		// The old single setting becomes the front camera's value. If it is missing or not a
		// Boolean, the front camera gets the global default.
		Object value = oldPrefs.get(PREF_NAME_TAP_CAPTURE);
		if (value instanceof Boolean)
		{
			// save value of main as front
			newPrefs.putBoolean(PREF_NAME_TAP_CAPTURE_FRONT, (Boolean)value);
		}
		else
		{
			// save value of front as default
			newPrefs.putBoolean(PREF_NAME_TAP_CAPTURE_FRONT, (Boolean)CameraSettings.getGlobalDefaultValue(PREF_NAME_TAP_CAPTURE_FRONT));
		}
		// save default value to main camera
		newPrefs.putBoolean(PREF_NAME_TAP_CAPTURE, (Boolean)CameraSettings.getGlobalDefaultValue(PREF_NAME_TAP_CAPTURE));
	}
}
