/*
 * Builds the BIController from the HTCCamera activity in the Normal category, and isSupported
 * returns true for every camera, so support never depends on the device or the mode.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class BIControllerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createBIController(camera);
	}
	
	protected BIControllerFactory() {
		super("BI Controller", ComponentCategory.Normal);
	}
	
	public BIController createBIController(HTCCamera camera) {
		return new BIController(camera);
	}
	
	@Override
	protected boolean isSupported(final HTCCamera mainActivity) {
		return true;
	}
}
