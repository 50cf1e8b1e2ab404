/*
 * Immutable event data carrying a single value of any type.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class OneValueEventArgs<TValue> extends EventArgs
{

	public final TValue value;

	public OneValueEventArgs(TValue value)
	{
		this.value = value;
	}

}
