/*
 * Event data about a camera device. It carries either an open failure with a handle and type, or a
 * CameraController with its type.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class CameraDeviceEventArgs extends EventArgs {

	public final Handle cameraHandle;
	public final CameraType cameraType;
	public final CameraController cameraController;
	public final CameraOpenFailedReason openFailedReason;

	public CameraDeviceEventArgs(Handle cameraHandle, CameraType cameraType) {
		this(cameraHandle, cameraType, null);
	}

	public CameraDeviceEventArgs(Handle cameraHandle, CameraType cameraType, CameraOpenFailedReason openFailedReason) {
		// The handle-and-type constructors never carry a controller.
		this.cameraController = null;
		this.cameraHandle = cameraHandle;
		this.cameraType = cameraType;
		this.openFailedReason = openFailedReason;
	}

	public CameraDeviceEventArgs(Handle cameraHandle, CameraController cameraController) {
		this.cameraController = cameraController;
		this.cameraHandle = cameraHandle;
		// The type comes from the controller and is null when the controller is null. The failure
		// reason is always null on this path.
		this.cameraType = cameraController == null? null : cameraController.getCameraType();
		this.openFailedReason = null;
	}

}
