/*
 * Builds a TipsHelpController from the HTCCamera activity under the name TipsHelpController, with
 * no support check of its own, and the class can be subclassed.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class TipsHelpControllerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createTipsHelpController(camera);
	}
	
	protected TipsHelpControllerFactory() {
		super("TipsHelpController");
	}
	
	public TipsHelpController createTipsHelpController(HTCCamera camera) {
		return new TipsHelpController(camera);
	}
}
