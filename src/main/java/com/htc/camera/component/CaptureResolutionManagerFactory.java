/*
 * Builds a CaptureResolutionManager from the camera thread in the Realtime category, and creation
 * through the base builder throws IllegalArgumentException unless the first argument is a
 * CameraThread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class CaptureResolutionManagerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createCaptureResolutionManager(cameraThread);
	}
	
	CaptureResolutionManagerFactory() {
		super("Capture Resolution Manager", ComponentCategory.Realtime);
	}

	public CaptureResolutionManager createCaptureResolutionManager(CameraThread cameraThread) {
		return new CaptureResolutionManager(cameraThread);
	}
}
