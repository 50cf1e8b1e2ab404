/*
 * Builds an AutoSceneController from the camera thread in the Normal category, and the base
 * builder throws IllegalArgumentException unless the first argument is a CameraThread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class AutoSceneControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createAutoSceneController(cameraThread);
	}
	
	AutoSceneControllerFactory() {
		super("Auto-Scene Controller");
	}

	public AutoSceneController createAutoSceneController(CameraThread cameraThread) {
		return new AutoSceneController(cameraThread);
	}
}
