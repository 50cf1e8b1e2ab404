/*
 * Builds an AutoFaceCaptureController from the camera thread, in the Normal category that the
 * name-only builder constructor sets.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class AutoFaceCaptureControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createAutoFaceCaptureController(cameraThread);
	}
	
	AutoFaceCaptureControllerFactory() {
		super("Auto Face Capture Controller");
	}

	public AutoFaceCaptureController createAutoFaceCaptureController(CameraThread cameraThread) {
		return new AutoFaceCaptureController(cameraThread);
	}
	
	/**
	 * Support is decided by the controller's static isSupported, which takes the activity even
	 * though the component itself is built from the thread.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return AutoFaceCaptureController.isSupported(camera);
	}
}
