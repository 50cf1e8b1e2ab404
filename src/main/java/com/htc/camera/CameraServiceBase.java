/*
 * Abstract base for camera service components. It passes its name, activity requirement, activity
 * instance and UI-thread flag unchanged to ServiceCameraComponent.
 */
package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;

public abstract class CameraServiceBase extends ServiceCameraComponent {
	
	protected CameraServiceBase(String name, boolean needCameraActivity,
			HTCCamera cameraActivity, boolean needUIThread) {
		super(name, needCameraActivity, cameraActivity, needUIThread);
	}
	
}
