/*
 * Runs named operation timers as a camera-thread component. startTimer records a handle and posts
 * a MSG_TIMEOUT message carrying it, and handling that message runs the callback on the
 * caller-supplied executor. The m_TimerHandles set, guarded by its own lock, decides whether a
 * timer is still live. stopTimer and deinitialization remove handles, so a timeout message for a
 * removed handle is ignored.
 */
package com.htc.camera.debug;

import android.os.Message;
import android.os.SystemClock;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.CameraThread;
import com.htc.camera.Handle;
import com.htc.camera.LOG;

import java.util.Collection;
import java.util.HashSet;

final class OperationTimeoutController extends TimerControllerBase
{
	// [[ CONSTANTS
	private static final int MSG_TIMEOUT = 10001;
	// ]]

	// [[ FIELDS
	private final Collection<TimerHandle> m_TimerHandles = new HashSet<TimerHandle>();
	// ]] FIELDS

	// [[ CONSTRUCTOR/FINALIZER
	public OperationTimeoutController(CameraThread cameraThread)
	{
		super("Operation Timeout Controller", true, cameraThread, true);
	}
	// ]] CONSTRUCTOR/FINALIZER

	// [[ PROTECTED METHODS
	@Override
	protected void deinitializeOverride()
	{
		// Emptying the set turns any still-queued timeout messages into no-ops when they arrive.
		synchronized (m_TimerHandles)
		{
			m_TimerHandles.clear();
		}

		super.deinitializeOverride();
	}

	@Override
	protected void handleAsyncMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_TIMEOUT:
			{
				final TimerHandle handle = (TimerHandle)msg.obj;
				synchronized (m_TimerHandles)
				{
					// A handle already removed by stopTimer or deinitialization means the timer
					// was cancelled, so the timeout is dropped without logging or a callback.
					if (m_TimerHandles.remove(handle) == false)
						break;
				}

				// Notify
				LOG.W(TAG, "[Timeout] Name : " + handle.name);
				LOG.W(TAG, "[Timeout] Start time : " + handle.startTime);
				LOG.W(TAG, "[Timeout] Timeout : " + handle.timeout);
				LOG.W(TAG, "[Timeout] Call-back executor : " + handle.callbackExecutor);
				// The callback runs through the given executor rather than on this component's
				// thread. If the executor refuses the work, the timeout is only logged, and the
				// handle has already left the set.
				if (!handle.callbackExecutor.invokeAsync(new Runnable()
				{
					@Override
					public void run()
					{
						handle.callback.onTimeout(handle, handle.name, handle.startTime, handle.timeout, handle.userState);
					}
				}))
				{
					LOG.E(TAG, "[Timeout] Cannot notify call-back by given executor");
				}
				break;
			}

			default:
			{
				super.handleAsyncMessage(msg);
				break;
			}
		}
	}
	// ]] PROTECTED METHODS

	// [[ PUBLIC METHODS (Overrides/Implements)
	@Override
	public Handle startTimer(String name, long timeout, TimerCallback callback, AsyncInvoker callbackExecutor, Object userState)
	{
		if (name == null)
		{
			LOG.E(TAG, "startTimer() - No name specified");
			return null;
		}
		else if (callback == null)
		{
			LOG.E(TAG, "startTimer() - No call-back specified");
			return null;
		}
		else if (callbackExecutor == null)
		{
			LOG.E(TAG, "startTimer() - No call-back executor specified");
			return null;
		}

		this.threadAccessCheck();
		// A component that is not running returns null and queues nothing.
		if (!this.isRunning())
		{
			LOG.E(TAG, "startTimer() - Component is not running");
			return null;
		}

		final TimerHandle handle = new TimerHandle(name, timeout, callback, callbackExecutor, userState);
		LOG.V(TAG, "startTimer() - Handle : ", handle, ", timeout : ", timeout);
		synchronized (m_TimerHandles)
		{
			m_TimerHandles.add(handle);
			// Adding the handle and queueing its message under one lock means stopTimer never
			// finds the handle without its pending message.
			this.sendAsyncMessage(MSG_TIMEOUT, 0, 0, handle, timeout, false);
		}
		return handle;
	}

	@Override
	public void stopTimer(Handle handle)
	{
		if (handle == null)
		{
			LOG.W(TAG, "stopTimer() - Null handle");
			return;
		}

		LOG.V(TAG, "stopTimer() - Handle : ", handle);
		synchronized (m_TimerHandles)
		{
			// Only a handle this controller still tracks has its message removed; unknown or
			// already-fired handles are ignored.
			if (m_TimerHandles.remove(handle))
			{
				removeAsyncMessages(MSG_TIMEOUT, handle);
			}
		}
	}
	// ]]

	// [[ TYPES
	static class TimerHandle extends Handle
	{
		// [[ FIELDS
		public final TimerControllerBase.TimerCallback callback;
		public final AsyncInvoker callbackExecutor;
		public final long startTime;
		public final long timeout; // milliseconds
		public final Object userState;
		// ]] FIELDS

		public TimerHandle(String name, long timeout, TimerControllerBase.TimerCallback callback, AsyncInvoker callbackExecutor, Object userState)
		{
			super(name);

			this.callback = callback;
			this.callbackExecutor = callbackExecutor;
			// The start time is in elapsed-realtime milliseconds, the same unit as timeout, and
			// both reach the callback.
			this.startTime = SystemClock.elapsedRealtime();
			this.timeout = timeout;
			this.userState = userState;
		}
	}
	// ]] TYPES
}
