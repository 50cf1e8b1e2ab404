/*
 * Builds a CameraModeScreen from the HTCCamera activity and registers it in the Realtime category
 * instead of the name-only default.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class CameraModeScreenFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCameraModeScreen(camera);
	}
	
	CameraModeScreenFactory() {
		super("Camera Mode Screen", ComponentCategory.Realtime);
	}

	public CameraModeScreen createCameraModeScreen(HTCCamera camera) {
		return new CameraModeScreen(camera);
	}
}
