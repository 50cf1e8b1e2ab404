/*
 * Mutable width-and-height pair in pixels, built from plain numbers, another Size, a camera size
 * or a rectangle's extent, with equality and hashing over both fields so sizes compare by value.
 */
package com.htc.camera.imaging;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Size in pixels.
 */
public class Size implements Cloneable
{
	/**
	 * Width.
	 */
	public int width;
	/**
	 * Height.
	 */
	public int height;
	
	/**
	 * Leaves both fields at 0, which isEmpty() reports as empty.
	 */
	public Size()
	{}
	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	public Size(Size size)
	{
		this(size.width, size.height);
	}
	public Size(Camera.Size size)
	{
		this(size.width, size.height);
	}
	public Size(Rect rect)
	{
		// Only the rectangle's extent is kept; its position is dropped.
		this(rect.width(), rect.height());
	}
	
	@Override
	public Size clone()
	{
		return new Size(this.width, this.height);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Size))
			return false;
		Size size = (Size)obj;
		return (this.width == size.width && this.height == size.height);
	}
	
	@Override
	public int hashCode()
	{
		// For example, 2x3 hashes to 2 * 31 + 3 = 65, and equal sizes always hash alike.
		return (this.width * 31 + this.height);
	}
	
	/**
	 * Check whether width or height is zero or negative.
	 */
	public boolean isEmpty()
	{
		return (this.width <= 0 || this.height <= 0);
	}
	
	public void set(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String toString()
	{
		return this.width + "x" + this.height;
	}
}
