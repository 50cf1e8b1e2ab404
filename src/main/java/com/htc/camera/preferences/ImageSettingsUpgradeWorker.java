package com.htc.camera.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.camera.LOG;
import com.htc.camera.Resolution;

import java.util.Map;

/**
 * Class implementing logic to upgrade application preferences to version 2012-06-19.
 */
public final class ImageSettingsUpgradeWorker extends PreferenceUpgradeWorker
{
	/**
	 * Initializes a new instance.
	 */
	public ImageSettingsUpgradeWorker()
	{
		// This worker upgrades from 20100727 to 20120619. Its target is TapCaptureUpgradeWorker's
		// source.
		super(20100727, 20120619);
	}

	/**
	 * Upgrade scaled integer preference.
	 * @param oldPrefs Old application preferences.
	 * @param name Name of preference.
	 * @param newPrefs Editor of new application preferences.
	 */
	private void upgradeScaledInt(Map<String, ?> oldPrefs, String name, SharedPreferences.Editor newPrefs)
	{
		// get old value
		Integer oldValue = this.readLegacyInt(oldPrefs, name);
		// A missing or non-numeric value is left untouched.
		if (oldValue == null)
			return;
		// convert
		float floatValue;
		int iValue = oldValue.intValue();
		// The old 0..4 scale maps to -1..1 in steps of 0.5, then is stored multiplied by 1000. For
		// example, 3 maps to 0.5 and is stored as 500. Values of 0 or below clamp to -1000, and
		// values of 4 or above clamp to 1000.
		if (iValue <= 0)
			floatValue = -1;
		else if (iValue == 1)
			floatValue = -0.5f;
		else if (iValue == 2)
			floatValue = 0;
		else if (iValue == 3)
			floatValue = 0.5f;
		else
			floatValue = 1;
		// store
		newPrefs.putInt(name, (int)(floatValue * 1000));
	}

	/**
	 * Upgrade no-review duration preference.
	 * @param oldPrefs Old application preferences.
	 * @param name Name of preference.
	 * @param newPrefs Editor of new application preferences.
	 */
	private void upgradeNoReviewDuration(Map<String, ?> oldPrefs, String name, SharedPreferences.Editor newPrefs)
	{
		// get old value
		Object oldValue = oldPrefs.get(name);
		if (!(oldValue instanceof String))
			return;
		// replace no review duration
		String oldValueString = (String)oldValue;
		// Both legacy spellings for no review become a zero-second duration.
		if ("no_review".equals(oldValueString) || "none".equals(oldValueString))
			newPrefs.putString(name, "0s");
	}

	/**
	 * Upgrade resolution preference.
	 * @param oldPrefs Old application preferences.
	 * @param name Name of preference.
	 * @param newPrefs Editor of new application preferences.
	 * @param renameTemplate Template to create new resolution key name.
	 */
	private void upgradeResolution(Map<String, ?> oldPrefs, String name, SharedPreferences.Editor newPrefs, String renameTemplate)
	{
		// get old value
		Object oldValue = oldPrefs.get(name);
		if (!(oldValue instanceof String))
			return;
		Resolution resolution = Resolution.getResolution((String)oldValue);
		if (resolution == null)
			return;
		// check aspect ratio
		double ar = (double)resolution.getWidth() / (double)resolution.getHeight();
		StringBuilder typeBuilder = new StringBuilder(renameTemplate);
		if (Math.abs(1.333 - ar) <= 0.01)	// 4:3
			typeBuilder.append("_4_3_");
		else if (Math.abs(1.667 - ar) <= 0.01)	// 5:3
			typeBuilder.append("_5_3_");
		else if (Math.abs(1.778 - ar) <= 0.01)	// 16:9
			typeBuilder.append("_16_9_");
		else if (Math.abs(1.6 - ar) <= 0.01)	// 16:10
			typeBuilder.append("_16_10_");
		else
			return;
		// get new resolution
		resolution = Resolution.getResolution(typeBuilder.append(resolution.getWidth()).append('x').append(resolution.getHeight()).toString());
		// The value is rewritten only if the renamed resolution exists.
		if (resolution == null)
			return;
		// upgrade preference
		newPrefs.putString(name, resolution.getKeyName());
	}

	/**
	 * Read integer value.
	 * @param prefs Application preferences.
	 * @param name Name of preference.
	 * @return Integer value or null if value not found.
	 */
	private Integer readLegacyInt(Map<String, ?> prefs, String name)
	{
		Object value = prefs.get(name);
		if (value instanceof String)
		{
			try
			{
				// Only string-stored numbers are read. Values already stored as int return null
				// and are skipped.
				return Integer.parseInt((String)value);
			}
			catch (Throwable ex)
			{
				LOG.E(TAG, "getAsInt() - Invalid number format");
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceUpgradeWorker#upgradePreferences(android.content.Context, java.util.Map, android.content.SharedPreferences.Editor)
	 */
	@Override
	public void upgradePreferences(Context context, Map<String, ?> oldPrefs, SharedPreferences.Editor newPrefs)
	{
		upgradeScaledInt(oldPrefs, "pref_camera_brightness", newPrefs);
		upgradeScaledInt(oldPrefs, "pref_camera_contrast", newPrefs);
		upgradeResolution(oldPrefs, "pref_panorama_resolution", newPrefs, "PHOTO");
		upgradeResolution(oldPrefs, "pref_capture_resolution_photo_main", newPrefs, "PHOTO");
		upgradeResolution(oldPrefs, "pref_capture_resolution_photo_2nd", newPrefs, "PHOTO");
		upgradeResolution(oldPrefs, "pref_capture_resolution_photo_3D", newPrefs, "PHOTO");
		upgradeNoReviewDuration(oldPrefs, "pref_camera_review_duration", newPrefs);
		upgradeScaledInt(oldPrefs, "pref_camera_saturation", newPrefs);
		upgradeNoReviewDuration(oldPrefs, "pref_camera_self_timer", newPrefs);
		// The self-timer value is read from the old map, so the copy carries the unconverted
		// string, not the "0s" replacement.
		Object oldValue = oldPrefs.get("pref_camera_self_timer");
		if (oldValue instanceof String)
			newPrefs.putString("pref_camera_self_timer_main", (String)oldValue);
		upgradeScaledInt(oldPrefs, "pref_camera_shaprness", newPrefs);
	}
}
