/*
 * Shutter callback bound to one capture handle. It forwards each shutter event to
 * onPrimaryShutterReceived with that handle so the controller can tie it to the capture.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.CaptureHandle;

class DualCameraController$24 implements CameraController.ShutterCallback {
	
	DualCameraController$24(final DualCameraController controller, final CaptureHandle captureHandle) {
		this.controller = controller;
		this.handle = captureHandle;
	}
	
	
	@Override
	public void onShutter() {
		this.controller.onPrimaryShutterReceived(this.handle);
	}
	
	
	final DualCameraController controller;
	final CaptureHandle handle;
}
