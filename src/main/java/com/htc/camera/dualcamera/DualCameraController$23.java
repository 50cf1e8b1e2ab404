/*
 * A Runnable that fails a capture: it reports InvalidState as the failure reason for the held
 * handle, then ends the take-picture operation for it.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;

class DualCameraController$23 implements Runnable {
	
	DualCameraController$23(final DualCameraController controller, final CaptureHandle captureHandle) {
		this.controller = controller;
		this.handle = captureHandle;
	}
	
	
	@Override
	public void run() {
		this.controller.getCameraThread().notifyTakingPictureFailed(this.handle, CaptureFailedReason.InvalidState);
		// The failure is notified before endTakePicture, so the reason is reported while the
		// capture is still open.
		this.controller.getCameraThread().endTakePicture(this.handle);
	}
	
	
	final DualCameraController controller;
	final CaptureHandle handle;
}
