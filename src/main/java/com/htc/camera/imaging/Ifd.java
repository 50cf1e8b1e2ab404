package com.htc.camera.imaging;

/**
 * IFD type enumeration.
 */
public enum Ifd
{

	/**
	 * 0th IFD.
	 */
	Ifd0,

	/**
	 * Exif IFD.
	 */
	Exif,

	/**
	 * GPS IFD.
	 */
	Gps,
}
