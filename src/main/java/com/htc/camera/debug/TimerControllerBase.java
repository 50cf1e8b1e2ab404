/*
 * Declares the timer component contract: startTimer returns a Handle for a named timeout, and
 * stopTimer cancels that timer.
 */
package com.htc.camera.debug;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.component.ServiceCameraComponent;

public abstract class TimerControllerBase extends ServiceCameraComponent
{
	// [[ TYPES
	public static interface TimerCallback
	{
		/**
		 * Receives the timer's handle, the values given to startTimer, and the start time the
		 * timer recorded.
		 */
		void onTimeout(Handle timerHandle, String name, long startTime, long timeout, Object userState);
	}
	// ]] TYPE

	// [[ CONSTRUCTOR/FINALIZER
	protected TimerControllerBase(String name, boolean isServiceComponent, CameraThread associatedCameraThread, boolean ignoreComponentState)
	{
		super(name, isServiceComponent, associatedCameraThread, ignoreComponentState);
	}
	// ]] CONSTRUCTOR/FINALIZER

	// [[ PUBLIC METHODS
	public abstract Handle startTimer(String name, long timeout, TimerCallback callback, AsyncInvoker callbackExecutor, Object userState);
	public abstract void stopTimer(Handle timerHandle);
	// ]] PUBLIC METHODS
}
