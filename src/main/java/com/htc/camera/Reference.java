/*
 * Mutable holder of one value, read and written through target.
 */
package com.htc.camera;

public final class Reference<T>
{

	public T target;

	public Reference()
	{
	}

	public Reference(T target)
	{
		this.target = target;
	}

}
