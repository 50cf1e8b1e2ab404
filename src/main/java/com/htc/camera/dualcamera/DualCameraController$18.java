/*
 * A Runnable that calls link with the DualCameraUI given at construction, so the linking can be
 * queued and run later.
 */
package com.htc.camera.dualcamera;

class DualCameraController$18 implements Runnable {
	
	DualCameraController$18(final DualCameraController controller, final DualCameraUI ui) {
		this.controller = controller;
		this.ui = ui;
	}
	
	
	@Override
	public void run() {
		this.controller.link(this.ui);
	}
	
	
	final DualCameraController controller;
	final DualCameraUI ui;
}
