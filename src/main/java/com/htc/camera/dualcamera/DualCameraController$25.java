/*
 * Picture callback bound to one capture handle. The received JPEG bytes and that handle go to
 * onPrimaryJpegReceived, and the reporting camera controller is dropped.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraController;
import com.htc.camera.CaptureHandle;

class DualCameraController$25 implements CameraController.PictureCallback {
	
	DualCameraController$25(final DualCameraController controller, final CaptureHandle captureHandle) {
		this.controller = controller;
		this.handle = captureHandle;
	}
	
	
	@Override
	public void onPictureTaken(byte[] data, CameraController cameraController) {
		this.controller.onPrimaryJpegReceived(this.handle, data);
	}
	
	
	final DualCameraController controller;
	final CaptureHandle handle;
}
