/*
 * Event data carrying the name of one preference, fixed at construction.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;

public class PreferenceEventArgs extends EventArgs
{

	public final String preferenceName;

	public PreferenceEventArgs(String preferenceName)
	{
		super();
		this.preferenceName = preferenceName;
	}

}
