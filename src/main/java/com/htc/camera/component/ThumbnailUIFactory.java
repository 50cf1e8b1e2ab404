/*
 * Builds a ThumbnailUI from the HTCCamera activity, and because support reuses
 * ThumbnailController.isSupported, the UI is offered exactly when its controller is.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class ThumbnailUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createThumbnailUI(camera);
	}
	
	protected ThumbnailUIFactory() {
		super("Thumbnail UI");
	}

	public ThumbnailUI createThumbnailUI(HTCCamera camera) {
		return new ThumbnailUI(camera);
	}
	
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return ThumbnailController.isSupported(camera);
	}
}
