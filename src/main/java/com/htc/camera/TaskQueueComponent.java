package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;

public abstract class TaskQueueComponent extends ServiceCameraComponent {
	protected TaskQueueComponent(String name, boolean depended,
			HTCCamera context, boolean startUIThread) {
		super(name, depended, context, startUIThread);
		
	}

	protected TaskQueueComponent(String name, boolean depended,
			CameraThread context, boolean startUIThread) {
		super(name, depended, context, startUIThread);
	}

	/** Enqueues given task. */
	public abstract Handle enqueueTask(Runnable task);
	
	/**
	 * Cancel the specified task.
	 * @param h The handle of the task returned by {@link #enqueueTask}.
	 * @return true if task canceled.
	 */
	public abstract boolean cancelTask(Handle h);
}
