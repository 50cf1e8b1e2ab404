/*
 * Holds three float orientation values, each starting at zero, in public mutable fields.
 */
package com.htc.camera.panorama;

public final class DeviceRotation {
	public float roll			= 0.0f;
	public float elevation		= 0.0f;
	public float rotation		= 0.0f;
}
