/*
 * A Runnable that calls setCaptureStyle with the style fixed at construction, so the change can be
 * posted and applied later.
 */
package com.htc.camera.dualcamera;

class DualCameraController$22 implements Runnable {
	
	DualCameraController$22(final DualCameraController controller, final IDualCameraController.CaptureStyle captureStyle) {
		this.controller = controller;
		this.style = captureStyle;
	}
	
	
	@Override
	public void run() {
		this.controller.setCaptureStyle(this.style);
	}
	
	
	final DualCameraController controller;
	final IDualCameraController.CaptureStyle style;
}
