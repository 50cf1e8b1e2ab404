package com.htc.camera;

/**
 * CloneableObject
 */
public interface CloneableObject
{
	/**
	 * Clones of current object.
	 * @return The new cloned of current object.
	 */
	public Object clone();
}
