package com.htc.camera.component;

import com.htc.camera.HTCCamera;

/**
 * Base for UI components of the camera activity.
 */
public abstract class BaseUIComponent extends CameraActivityComponent {
	/**
	 * Arguments go straight to CameraActivityComponent; this class adds no state.
	 */
	protected BaseUIComponent(String name, boolean isService, HTCCamera cameraActivity, int baseLayoutID) {
		super(name, isService, cameraActivity, baseLayoutID);
	}
}
