/*
 * Builds a SmileCaptureUI from the HTCCamera activity, registered as Smile-Capture UI, with no
 * support check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class SmileCaptureUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createSmileCaptureUI(camera);
	}
	
	SmileCaptureUIFactory() {
		super("Smile-Capture UI");
	}

	public SmileCaptureUI createSmileCaptureUI(HTCCamera camera) {
		return new SmileCaptureUI(camera);
	}
}
