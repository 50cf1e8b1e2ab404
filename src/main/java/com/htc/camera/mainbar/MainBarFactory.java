/*
 * Builds the main bar component under the builder name "Expandable Menu UI", creating a new
 * ExpandableMenuUI for the given camera on each call.
 */
package com.htc.camera.mainbar;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Creates the main bar (ExpandableMenuUI).
 */
public final class MainBarFactory extends HTCCameraComponentBuilder<ExpandableMenuUI> {
	@Override
	public ExpandableMenuUI createComponent(HTCCamera camera) {
		return new ExpandableMenuUI(camera);
	}

	public MainBarFactory() {
		super("Expandable Menu UI");
	}
}
