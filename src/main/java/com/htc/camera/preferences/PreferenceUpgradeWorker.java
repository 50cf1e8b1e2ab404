package com.htc.camera.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Class implementing logic of upgrade of application preferences.
 */
public abstract class PreferenceUpgradeWorker
{
	/// Tag.
	protected final String TAG = this.getClass().getSimpleName();

	/**
	 * Initializes a new instance.
	 * @param sourceVersion Source version of application preferences.
	 * @param targetVersion Target version of application preferences.
	 */
	protected PreferenceUpgradeWorker(int sourceVersion, int targetVersion)
	{
		// Upgrade workers chain by version: one worker's targetVersion is the next worker's
		// sourceVersion.
		this.sourceVersion = sourceVersion;
		this.targetVersion = targetVersion;
	}

	/// Source version of application preferences.
	public final int sourceVersion;

	/// Target version of application preferences.
	public final int targetVersion;

	/**
	 * Upgrade application preferences to one version higher than source version.
	 * @param context Context of application.
	 * @param oldPrefs Old/source application preferences.
	 * @param newPrefs Editor of new/target application preferences.
	 */
	public abstract void upgradePreferences(Context context, Map<String, ?> oldPrefs, SharedPreferences.Editor newPrefs);
}
