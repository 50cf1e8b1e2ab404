package com.htc.camera;

import com.htc.camera.event.EventArgs;

/**
 * Arguments of a vendor camera call-back: its type and two values.
 */
public class HtcCallbackEventArgs extends EventArgs
{
	/**
	 * Values are stored as given; the constructor checks nothing.
	 */
	public final int type;
	public final int arg1;
	public final int arg2;

	public HtcCallbackEventArgs(int type, int arg1, int arg2)
	{
		this.type = type;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
}
