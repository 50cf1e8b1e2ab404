package com.htc.camera;

import android.hardware.Camera;

import java.util.Locale;

/**
 * upper bound for resolution options
 */
public class ResolutionOptions implements Cloneable
{

	/** Max height */
	public volatile int maxHeight = Integer.MAX_VALUE;
	/** Max megapixels, unit is million pixels */
	public volatile double maxMegaPixels = Double.POSITIVE_INFINITY;
	/** Max width */
	public volatile int maxWidth = Integer.MAX_VALUE;

	@Override
	public ResolutionOptions clone()
	{
		try
		{
			return (ResolutionOptions)super.clone();
		}

		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException("Fail to clone object", e);
		}
	}

	/** whether max mega pixels is set */
	public static boolean hasMaxMegaPixels(ResolutionOptions options)
	{
		return (options != null) ? options.hasMaxMegaPixels() : false;
	}

	/** whether max mega pixels is set */
	public boolean hasMaxMegaPixels()
	{
		// Unset is signalled by infinity; NaN is treated as unset as well.
		return !Double.isInfinite(maxMegaPixels) && !Double.isNaN(maxMegaPixels);
	}

	/** whether Max size is set */
	public static boolean hasMaxSize(ResolutionOptions options)
	{
		return (options != null) ? options.hasMaxSize() : false;
	}

	/** whether Max width or height is set */
	public boolean hasMaxSize()
	{
		return (this.maxWidth != Integer.MAX_VALUE) || (this.maxHeight != Integer.MAX_VALUE);
	}

	/** whether the resolution fit restrictions */
	public boolean match(Resolution resolution)
	{
		return (resolution != null) ? match(resolution.width, resolution.height) : false;
	}

	/** whether the resolution fit restrictions */
	public static boolean match(ResolutionOptions options, Resolution resolution)
	{
		// The static forms treat null options as no restriction, so they return true, while the
		// instance forms return false for a null size.
		return (options != null) ? options.match(resolution) : true;
	}

	/** whether the camera size fit all restrictions */
	public boolean match(Camera.Size size)
	{
		return (size != null) ? match(size.width, size.height) : false;
	}

	/** whether the camera size fit all restrictions */
	public static boolean match(ResolutionOptions options, Camera.Size size)
	{
		return (options != null) ? options.match(size) : true;
	}

	/** whether the resolution fit all restrictions */
	public boolean match(int width, int height)
	{
		// Each limit is inclusive. The megapixel check is in millions of pixels: 4000x3000 gives
		// 12.0, which passes a limit of 12.0. width * height is computed in int and can overflow
		// for very large sizes.
		if (this.maxWidth >= width && this.maxHeight >= height)
		{
			if (!Double.isInfinite(maxMegaPixels) && !Double.isNaN(maxMegaPixels))
				return !(this.maxMegaPixels < (width * height / 1000000.0));

			return true;
		}

		return false;
	}

	/** Set max width and height */
	public ResolutionOptions setMaxSize(int maxWidth, int maxHeight)
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		return this;
	}

	/** Change to string format */
	@Override
	public String toString()
	{
		if (this.maxWidth == Integer.MAX_VALUE && this.maxHeight == Integer.MAX_VALUE)
		{
			return String.format(Locale.US, "{MaxMP : %.1f}", this.maxMegaPixels);
		}

		return String.format(Locale.US, "{MaxSize : %dx%d, MaxMP : %.1f}", this.maxWidth, this.maxHeight,
		        this.maxMegaPixels);
	}
}
