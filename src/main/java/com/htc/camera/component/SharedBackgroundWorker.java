/*
 * Runs queued Runnables one at a time on the component's worker thread. enqueueTask records a
 * handle in a pending set and posts an execute message if the worker thread is running; otherwise
 * onWorkerThreadRunning posts messages for every pending handle once it starts. A task runs only
 * if its handle is still in the set when its message arrives, which lets cancelTask drop both the
 * queued message and the set entry. The set is guarded by its own lock because callers' threads
 * and the worker thread both touch it.
 */
package com.htc.camera.component;

import android.os.Handler;
import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.WorkerThread;

import java.util.HashSet;

final class SharedBackgroundWorker extends TaskQueueComponent
{
	// INTERNAL CLASSES
	
	private static final class TaskHandle extends Handle
	{
		// CONSTRUCTOR
		
		public TaskHandle(Runnable callback)
		{
			super("Task");
			this.callback = callback;
		}
		
		
		
		// PUBLIC FIELDS
		
		public final Runnable callback;
	}



	// CONSTRUCTOR
	
	public SharedBackgroundWorker(CameraThread cameraThread)
	{
		super("Shared Background Worker", true, cameraThread, true);
	}
	
	public SharedBackgroundWorker(HTCCamera cameraActivity)
	{
		super("Shared Background Worker", true, cameraActivity, true);
	}
	
	
	
	// OVERRIDE
	
	@Override
	public boolean cancelTask(Handle handle)
	{
		if(handle == null)
		{
			LOG.W(this.TAG, "cancelTask() - Null handle");
			return false;
		}
		
		final WorkerThread workerThread = this.getWorkerThread();
		// Messages are matched by handle object, so only this task's queued message is removed.
		final Handler handler = (workerThread != null ? workerThread.getHandler() : null);
		if(handler != null)
			handler.removeMessages(MESSAGE_EXECUTE_TASK, handle);
		
		synchronized (this.m_PendingTasks)
		{
			// Returns false once the task has started, finished or was already cancelled, because
			// handleAsyncMessage removes the handle before running it.
			return this.m_PendingTasks.remove(handle);
		}
	}
	
	
	@Override
	public Handle enqueueTask(Runnable callback)
	{
		if(callback == null)
		{
			LOG.E(this.TAG, "enqueueTask() - Null callback");
			return null;
		}
		
		TaskHandle handle = new TaskHandle(callback);
		LOG.V(this.TAG, "enqueueTask() - Create handle : ", handle);
		
		synchronized (this.m_PendingTasks)
		{
			this.m_PendingTasks.add(handle);
			
			// If a handle is posted twice, only the first message finds it in the set and runs it;
			// the later one logs it as cancelled.
			if(this.isWorkerThreadRunning())
				this.sendAsyncMessage(MESSAGE_EXECUTE_TASK, 0, 0, handle);
		}
		return handle;
	}
	
	
	@Override
	protected void handleAsyncMessage(Message msg)
	{
		switch(msg.what)
		{
			// Execute task
			case MESSAGE_EXECUTE_TASK:
			{
				final TaskHandle handle = (TaskHandle)msg.obj;
				LOG.V(this.TAG, "Execute task, handle : ", handle);
				
				synchronized (this.m_PendingTasks)
				{
					if(!this.m_PendingTasks.remove(handle))
					{
						LOG.W(this.TAG, "Task is canceled, handle : " + handle);
						return;
					}
				}
				// The callback runs outside the lock, so a long task does not block enqueueTask or
				// cancelTask.
				handle.callback.run();
				break;
			}
			
			// Default
			default:
				super.handleMessage(msg);
				break;
				
		}
	}
	
	
	@Override
	protected void onWorkerThreadRunning()
	{
		synchronized (this.m_PendingTasks)
		{
			// HashSet iteration order applies here, so tasks enqueued before the thread starts
			// need not run in enqueue order.
			for(TaskHandle handle : this.m_PendingTasks)
				this.sendAsyncMessage(MESSAGE_EXECUTE_TASK, 0, 0, handle);
		}
	}
	
	
	
	// PRIVATE FIELDS
	
	// Messages
	private static final int MESSAGE_EXECUTE_TASK = 10001;
	
	// Pending tasks
	private final HashSet<TaskHandle> m_PendingTasks = new HashSet<>();
	
}
