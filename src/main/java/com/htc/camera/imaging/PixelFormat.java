package com.htc.camera.imaging;

/**
 * Pixel format of raw image data.
 */
public enum PixelFormat
{
	/**
	 * YVU 4:2:0 semi-planar (NV21), format of camera preview frames.
	 */
	Yvu420Sp,
}
