/*
 * Builds a SmileCaptureController from the camera thread in the Normal category, and the base
 * builder throws IllegalArgumentException unless the first argument is a CameraThread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class SmileCaptureControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createSmileCaptureController(cameraThread);
	}
	
	SmileCaptureControllerFactory() {
		super("Smile-Capture Controller");
	}

	public SmileCaptureController createSmileCaptureController(CameraThread cameraThread) {
		return new SmileCaptureController(cameraThread);
	}
}
