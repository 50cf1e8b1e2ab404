/*
 * Builds a UIRotationManager from the HTCCamera activity under the name UI Rotation Manager, with
 * no support check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class UIRotationManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createUIRotationManager(camera);
	}
	
	UIRotationManagerFactory() {
		super("UI Rotation Manager");
	}

	public UIRotationManager createUIRotationManager(HTCCamera camera) {
		return new UIRotationManager(camera);
	}
}
