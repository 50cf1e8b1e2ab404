/*
 * Shutter callback that plays the camera thread's shutter sound, but only when
 * isShutterSoundNeeded reports that one is needed.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;

class DualCameraController$19 implements CameraController.ShutterCallback {
	
	DualCameraController$19(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onShutter() {
		if(this.controller.getCameraThread().isShutterSoundNeeded()) {
			this.controller.getCameraThread().playShutterSound();
		}
	}
	
	
	final DualCameraController controller;
}
