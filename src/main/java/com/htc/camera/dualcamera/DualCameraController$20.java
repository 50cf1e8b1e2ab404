/*
 * Picture callback bound to one capture handle. It passes the received JPEG bytes together with
 * that handle to onSecondaryInfJpegReceived and does not forward the reporting controller.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.CaptureHandle;

class DualCameraController$20 implements CameraController.PictureCallback {
	
	DualCameraController$20(final DualCameraController controller, final CaptureHandle captureHandle) {
		this.controller = controller;
		this.captureHandle = captureHandle;
	}
	
	
	@Override
	public void onPictureTaken(byte[] data, CameraController cameraController) {
		this.controller.onSecondaryInfJpegReceived(this.captureHandle, data);
	}
	
	
	final DualCameraController controller;
	final CaptureHandle captureHandle;
}
