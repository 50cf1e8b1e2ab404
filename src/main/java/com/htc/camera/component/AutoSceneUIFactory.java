/*
 * Builds an AutoSceneUI from the HTCCamera activity, registered as Auto-Scene UI, with no support
 * check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class AutoSceneUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createAutoSceneUI(camera);
	}
	
	AutoSceneUIFactory() {
		super("Auto-Scene UI");
	}

	public AutoSceneUI createAutoSceneUI(HTCCamera camera) {
		return new AutoSceneUI(camera);
	}
}
