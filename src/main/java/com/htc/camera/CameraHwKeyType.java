package com.htc.camera;

/**
 * The type of camera hardware key available on phone.
 */ 
public enum CameraHwKeyType {
	/**
	 * Hardware key of selfie camera is available.
	 */
	SELFIE,
	/**
	 * Hardware key of main camera is available.
	 */
	MAINCAMERA,
	/**
	 * Hardware key of last use camera is available.
	 */
	LASTCAMERA,
}
