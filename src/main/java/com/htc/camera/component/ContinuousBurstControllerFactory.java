/*
 * Builds a ContinuousBurstController from the camera thread in the Normal category.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class ContinuousBurstControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createContinuousBurstController(cameraThread);
	}

	ContinuousBurstControllerFactory() {
		super("Continuous Burst Controller");
	}

	public ContinuousBurstController createContinuousBurstController(CameraThread cameraThread) {
		return new ContinuousBurstController(cameraThread);
	}

	/**
	 * Support is decided by the controller's static check on the HTCCamera activity, even though
	 * the component itself is built from the thread.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return ContinuousBurstController.isSupported(camera);
	}
}
