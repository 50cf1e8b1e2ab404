package com.htc.camera;

/**
 * BaseCamera
 */
public class BaseCamera extends HTCCamera {
	// =========================================================================
	// Constructors
	// =========================================================================

	/**
	 * Initialize BaseCamera instance.
	 */
	public BaseCamera() {
	}
}
