/*
 * Builds the operation-timeout component for a camera thread under the Realtime category.
 */
package com.htc.camera.debug;

import com.htc.camera.CameraThread;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;

public final class TimerControllerFactory extends CameraThreadComponentBuilder
{
	public TimerControllerFactory()
	{
		super("Operation Timeout Controller", ComponentCategory.Realtime);
	}

	// [[ PUBLIC METHODS (Overrides/Implements)
	@Override
	public Component createComponent(CameraThread associatedCameraThread)
	{
		// Forwards to createController, which returns a new OperationTimeoutController on each
		// call.
		return this.createController(associatedCameraThread);
	}
	// ]] PUBLIC METHODS

	// [[ PUBLIC METHODS
	public OperationTimeoutController createController(CameraThread associatedCameraThread)
	{
		return new OperationTimeoutController(associatedCameraThread);
	}
	// ]] PUBLIC METHODS
}
