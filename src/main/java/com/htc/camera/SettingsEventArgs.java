package com.htc.camera;

import com.htc.camera.base.EventArgs;

/**
 * Represents data that related to event raised by Settings.
 */
public class SettingsEventArgs<TSettings extends Settings> extends EventArgs {
	///////////////////////////////////////////////////////////////////////////
	// Public fields.
	///////////////////////////////////////////////////////////////////////////
	/** Settings.*/
	public final TSettings settings;


	///////////////////////////////////////////////////////////////////////////
	// Constructor.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Initialize new Settingsdata.
	 * @param s Settings.
	 */
	public SettingsEventArgs(TSettings s) {
		// The settings object this event concerns, as given by the caller.
		this.settings = s;
	}
}
