/*
 * Builds an AutoFocusController from the camera thread and registers it in the Realtime category
 * instead of the Normal category that the name-only constructor would set.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class AutoFocusControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createAutoFocusController(cameraThread);
	}
	
	AutoFocusControllerFactory() {
		super("Auto-Focus Controller", ComponentCategory.Realtime);
	}
	
	public AutoFocusController createAutoFocusController(CameraThread cameraThread) {
		return new AutoFocusController(cameraThread);
	}
}
