/*
 * Builds a ZoomBar from the HTCCamera activity, with no support check of its own.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class ZoomBarFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createZoomBar(camera);
	}
	
	protected ZoomBarFactory() {
		super("Zoom Bar");
	}

	public ZoomBar createZoomBar(HTCCamera camera) {
		return new ZoomBar(camera);
	}
}
