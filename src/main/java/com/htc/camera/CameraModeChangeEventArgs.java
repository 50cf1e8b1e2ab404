/*
 * Event data naming the handle and the CameraMode that a change moves to.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class CameraModeChangeEventArgs extends EventArgs {

	public final Handle handle;
	public final CameraMode targetMode;
	
	public CameraModeChangeEventArgs(Handle handle, CameraMode targetMode) {
		this.handle = handle;
		this.targetMode = targetMode;
	}
}
