/*
 * Builds the camera-switching carousel UI from the HTCCamera activity in the Normal category.
 */
package com.htc.camera.component;

import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;

final class SwitchCameraCarouselUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createSwitchCameraCarouselUI(camera);
	}
	
	SwitchCameraCarouselUIFactory() {
		super("Switch Camera Carousel", ComponentCategory.Normal);
	}

	public SwitchCameraCarouselUI createSwitchCameraCarouselUI(HTCCamera camera) {
		return new SwitchCameraCarouselUI(camera);
	}
	
	/**
	 * Supported only when both the main and the front camera types report support, so a device
	 * missing either one gets no carousel.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return CameraType.Main.isSupported && CameraType.Front.isSupported;
	}
}
