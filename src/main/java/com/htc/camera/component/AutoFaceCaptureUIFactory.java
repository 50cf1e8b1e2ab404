/*
 * Builds an AutoFaceCaptureUI from the HTCCamera activity, registered as Auto-Face-Capture UI,
 * with no support check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class AutoFaceCaptureUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createAutoFaceCaptureUI(camera);
	}
	
	AutoFaceCaptureUIFactory() {
		super("Auto-Face-Capture UI");
	}

	public AutoFaceCaptureUI createAutoFaceCaptureUI(HTCCamera camera) {
		return new AutoFaceCaptureUI(camera);
	}
}
