/*
 * Builds a BubbleToastManager from the HTCCamera activity, registered as Bubble Toast Manager,
 * with no support check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class BubbleToastManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createBubbleToastManager(camera);
	}
	
	BubbleToastManagerFactory() {
		super("Bubble Toast Manager");
	}
	
	public BubbleToastManager createBubbleToastManager(HTCCamera camera) {
		return new BubbleToastManager(camera);
	}
}
