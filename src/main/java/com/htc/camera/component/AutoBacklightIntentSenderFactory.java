/*
 * Registers the AutoBacklight Intent Sender under its display name and builds one from the
 * HTCCamera activity, reached through the base builder's single-camera createComponent.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class AutoBacklightIntentSenderFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createAutoBacklightIntentSender(camera);
	}
	
	AutoBacklightIntentSenderFactory() {
		super("AutoBacklight Intent Sender");
	}

	public AutoBacklightIntentSender createAutoBacklightIntentSender(HTCCamera camera) {
		return new AutoBacklightIntentSender(camera);
	}
}
