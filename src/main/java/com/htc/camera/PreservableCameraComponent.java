package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;

public abstract class PreservableCameraComponent extends ServiceCameraComponent 
{
	protected PreservableCameraComponent(String name, boolean isDepended, CameraThread thread, boolean needCameraActivity) 
	{
		super(name, isDepended, thread, needCameraActivity);
	}
	
	/**
	 * The returned handle must be passed to endPreserveCamera to release the preservation.
	 */
	public abstract Handle beginPreserveCamera(CameraController cameraController);
	public abstract void endPreserveCamera(Handle preservedHandle);
	
	/**
	 * Open camera.
	 *
	 * @param type The camera type.
	 * @param result Reference to receive the opened CameraController.
	 * @return The camera open failed reason.
	 */
	public abstract CameraOpenFailedReason openCamera(CameraType type, Reference<CameraController> result);

	/**
	 * Close camera.
	 * @param camera The CameraController to close.
	 */
	public abstract void closeCamera(CameraController camera);
}
