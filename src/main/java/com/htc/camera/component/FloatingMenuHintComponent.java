package com.htc.camera.component;

import com.htc.camera.HTCCamera;

/**
 * Builds FloatingMenuHint, constructed from the camera activity.
 */
public class FloatingMenuHintComponent extends HTCCameraComponentBuilder {
	FloatingMenuHintComponent() {
		super("Floating Menu Hint");
	}

	@Override
	public Component createComponent(HTCCamera cameraActivity) {
		return createInstance(cameraActivity);
	}

	public FloatingMenuHint createInstance(HTCCamera cameraActivity) {
		return new FloatingMenuHint(cameraActivity);
	}
}
