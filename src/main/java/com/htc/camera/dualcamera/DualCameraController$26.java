/*
 * Shutter callback that only logs a verbose message that a secondary shutter arrived; it changes
 * no capture state and plays no sound.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.LOG;

class DualCameraController$26 implements CameraController.ShutterCallback {
	
	DualCameraController$26(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onShutter() {
		LOG.V(this.controller.TAG, "Secondary shutter received");
	}
	
	
	final DualCameraController controller;
}
