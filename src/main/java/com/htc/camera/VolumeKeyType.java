package com.htc.camera;

/**
 * Volume key type.
 */
public enum VolumeKeyType
{
	/**
	 * None.
	 */
	None,
	/**
	 * Capture.
	 */
	Capture,
	/**
	 * Zoom.
	 */
	Zoom,
}
