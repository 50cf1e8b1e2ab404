/*
 * Capture states of a panorama frame: unavailable, ready to capture, or captured.
 */
package com.htc.camera.panorama;

enum PanoramaFrameState {
	Unavailable,
	ReadyToCapture,
	Captured
}
