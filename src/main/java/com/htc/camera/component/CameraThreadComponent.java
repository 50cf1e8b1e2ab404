/*
 * Base class for components owned by the camera thread, which read the mode and camera type from
 * the thread's properties.
 */
package com.htc.camera.component;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;

public abstract class CameraThreadComponent extends CameraComponent {
	protected CameraThreadComponent(String componentName, boolean enabledByDefault, CameraThread cameraThread) {
    	// The activity is taken from the thread, so cameraThread must not be null.
    	super(componentName, enabledByDefault, cameraThread.getCameraActivity(), cameraThread);
	}

	@Override
	public final CameraMode getCameraMode() {
		return getCameraThread().mode.getValue();
	}
	
	@Override
	public final CameraType getCameraType() {
		return getCameraThread().cameraType.getValue();
	}
}
