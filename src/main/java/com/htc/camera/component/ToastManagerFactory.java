/*
 * Builds a ToastManager from the HTCCamera activity and registers it in the Realtime category.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ToastManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createToastManager(camera);
	}
	
	ToastManagerFactory() {
		super("Toast Manager", ComponentCategory.Realtime);
	}
	
	public ToastManager createToastManager(HTCCamera camera) {
		return new ToastManager(camera);
	}
}
