/*
 * Builds the RAW photo controller as a camera-thread component. It reports itself supported on
 * every device and creates a new RawPhotoController for the given camera thread on each request.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

public class RawPhotoControllerFactory extends CameraThreadComponentBuilder{
	
	public RawPhotoControllerFactory() {
		super("Raw Photo Controller");		
	}

	@Override
	protected boolean isSupported(HTCCamera cameraActivity) {
		return true;
	}

	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createController(cameraThread);
	}

	/**
	 * Typed to return the concrete controller; createComponent goes through here.
	 */
	public RawPhotoController createController(CameraThread cameraThread) {
		return new RawPhotoController(cameraThread);
	}


}
