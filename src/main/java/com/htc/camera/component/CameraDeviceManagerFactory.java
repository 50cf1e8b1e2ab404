/*
 * Builds a CameraDeviceManager from the camera thread and registers it in the Realtime category,
 * and the base builder throws IllegalArgumentException unless the first argument is a
 * CameraThread.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class CameraDeviceManagerFactory extends CameraThreadComponentBuilder {
	@Override
	public Component createComponent(CameraThread cameraThread) {
		return createCameraDeviceManager(cameraThread);
	}
	
	CameraDeviceManagerFactory() {
		super("Camera Device Manager", ComponentCategory.Realtime);
	}
	
	public CameraDeviceManager createCameraDeviceManager(CameraThread cameraThread) {
		return new CameraDeviceManager(cameraThread);
	}
}
