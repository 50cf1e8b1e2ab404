/*
 * Builds a ThumbnailController from the camera thread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class ThumbnailControllerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createThumbnailController(cameraThread);
	}
	
	ThumbnailControllerFactory() {
		super("Thumbnail Controller");
	}

	public ThumbnailController createThumbnailController(CameraThread cameraThread) {
		return new ThumbnailController(cameraThread);
	}
	
	/**
	 * This defers to ThumbnailController's static check on the activity, and ThumbnailUIFactory
	 * uses the same check, so the controller and the UI are supported together.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return ThumbnailController.isSupported(camera);
	}
}
