/*
 * Passes each face-detection result from a camera controller to onSecondaryFaceDetection, dropping
 * the reporting controller argument.
 */
package com.htc.camera.dualcamera;

import android.hardware.Camera;

import com.htc.camera.CameraController;

class DualCameraController$1 implements CameraController.FaceDetectionCallback {
	
	DualCameraController$1(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onFaceDetection(Camera.Face[] faces, CameraController cameraController) {
		this.controller.onSecondaryFaceDetection(faces);
	}
	
	
	final DualCameraController controller;
}
