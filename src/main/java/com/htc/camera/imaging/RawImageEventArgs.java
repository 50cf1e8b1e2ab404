package com.htc.camera.imaging;

import com.htc.camera.event.EventArgs;

/**
 * Event arguments of raw image data (preview frame, post-view image).
 */
public class RawImageEventArgs extends EventArgs
{
	/**
	 * Raw image data.
	 */
	public final byte[] rawImage;
	/**
	 * Pixel format, null if unknown.
	 */
	public final PixelFormat format;
	public final int width;
	public final int height;
	
	public RawImageEventArgs(byte[] rawImage)
	{
		this(rawImage, false);
	}
	/**
	 * @param copyImage True to keep a copy of data, for buffers which will be reused by the caller.
	 */
	public RawImageEventArgs(byte[] rawImage, boolean copyImage)
	{
		// A copy is made only on request, for buffers the caller reuses. These constructors leave
		// format null and width and height 0, meaning unknown.
		this((copyImage && rawImage != null) ? rawImage.clone() : rawImage, null, 0, 0);
	}
	public RawImageEventArgs(byte[] rawImage, PixelFormat format, int width, int height)
	{
		// The array is kept by reference, so width and height are not checked against its length.
		this.rawImage = rawImage;
		this.format = format;
		this.width = width;
		this.height = height;
	}
}
