/*
 * Builder that creates a FlashController bound to the camera activity whenever createComponent is
 * called; each call yields a new instance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class FlashControllerComponent extends HTCCameraComponentBuilder {
	protected FlashControllerComponent() {
		super("Flash Controller");
	}

	@Override
	public Component createComponent(HTCCamera cameraActivity) {
		return createInstance(cameraActivity);
	}

	public FlashController createInstance(HTCCamera cameraActivity) {
		return new FlashController(cameraActivity);
	}
}
