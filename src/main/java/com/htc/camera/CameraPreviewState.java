/*
 * Lifecycle stages of the camera preview.
 */
package com.htc.camera;

public enum CameraPreviewState {
	STARTING,
	STARTED,
	STOPPING,
	STOPPED,
}
