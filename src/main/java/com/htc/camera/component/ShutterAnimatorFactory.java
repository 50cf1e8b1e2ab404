/*
 * Builds a ShutterAnimator from the HTCCamera activity, registered under the name Shutter
 * Animation Manager.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ShutterAnimatorFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createShutterAnimator(camera);
	}
	
	ShutterAnimatorFactory() {
		super("Shutter Animation Manager");
	}

	public ShutterAnimator createShutterAnimator(HTCCamera camera) {
		return new ShutterAnimator(camera);
	}
}
