/*
 * Declares the contract for a dual-lens service component on a camera thread; the constructor
 * passes every argument unchanged to ServiceCameraComponent.
 */
package com.htc.camera.duallens;

import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.component.ServiceCameraComponent;

public abstract class DualLensService extends ServiceCameraComponent {

	protected DualLensService(String name, boolean isLongName, CameraThread cameraThread, boolean isAsync) {
		super(name, isLongName, cameraThread, isAsync);
	}

	public abstract void resumeDualLensService(Handle cameraOpenHandle);

	public abstract boolean setDualLensServiceState(String state);

	/**
	 * Returns a Handle, while resume takes a camera-open Handle instead.
	 */
	public abstract Handle suspendDualLensService();

}
