/*
 * Builds a CameraMenuUI from the HTCCamera activity, registered as CameraMenuUI, with no support
 * check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class CameraMenuUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCameraMenuUI(camera);
	}
	
	protected CameraMenuUIFactory() {
		super("CameraMenuUI");
	}
	
	public CameraMenuUI createCameraMenuUI(HTCCamera camera) {
		return new CameraMenuUI(camera);
	}
}
