package com.htc.camera.imaging;

import com.htc.camera.event.EventArgs;

/**
 * Event arguments of a received JPEG image.
 */
public class JpegEventArgs extends EventArgs
{
	/**
	 * Index of image in the capture.
	 */
	public final int index;
	/**
	 * JPEG raw data.
	 */
	public final byte[] jpegRawData;
	
	/**
	 * The JPEG array is kept by reference, so changes by the producer show through.
	 */
	public JpegEventArgs(int index, byte[] jpegRawData)
	{
		this.index = index;
		this.jpegRawData = jpegRawData;
	}
}
