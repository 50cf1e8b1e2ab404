/*
 * Base for camera components that can own a private worker thread for asynchronous messages. When
 * built with async support, initializeOverride creates and starts an InternalWorkerThread, and
 * deinitializeOverride detaches it and makes it exit. On entering its loop the thread registers
 * with the activity's thread monitor and queues, through invokeAsync, a call that ends in the
 * owner's onWorkerThreadRunning. Subclasses queue work with sendAsyncMessage and manage it with
 * removeAsyncMessages and hasAsyncMessages, all through the worker's Handler. The worker passes
 * each message to handleAsyncMessage.
 */
package com.htc.camera.component;

import android.os.Handler;
import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.WorkerThread;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.ThreadMonitor;

public abstract class ServiceCameraComponent extends CameraComponent
{
	
	///////////////////////////////////////////////////////////////////////////
	// Definitions
	///////////////////////////////////////////////////////////////////////////
	
	private static final class InternalWorkerThread extends WorkerThread
	{
		
		///////////////////////////////////////////////////////////////////////////
		// Constructor
		///////////////////////////////////////////////////////////////////////////
		
		public InternalWorkerThread(ServiceCameraComponent owner)
		{
			// The thread name comes from the owner's name, and the monitor is captured now so that
			// onEnter, running on the new thread, can register that thread.
			super(owner.getName() + " Worker Thread");
			m_Owner = owner;
			m_ThreadMonitor = owner.getCameraActivity().getThreadMonitor();
		}
		
		
		///////////////////////////////////////////////////////////////////////////
		// Methods
		///////////////////////////////////////////////////////////////////////////
		
		@Override
		protected void handleMessage(Message msg)
		{
			// check owner
			final ServiceCameraComponent owner = m_Owner;
			// release() clears m_Owner from another thread. Reading the volatile field once into a
			// local keeps it stable here, and messages still queued after release are logged and
			// skipped instead of dispatched.
			if(owner != null)
			{
				final String tag = owner.TAG;
				
				// flag
				String messageName = null;
				// The flag is read once, so the start and end log lines stay paired even if the
				// setting changes while the message is handled.
				final boolean printLog = owner.isMessageLogsEnabled();
				
				// print message name
				if(printLog)
				{
					messageName = Debugger.getMessageName(owner.getClass(), msg.what);
					LOG.V(tag, "Message (Async) : " + messageName + " - start");
				}
				
				// handle message
				owner.handleAsyncMessage(msg);
				
				// print message name
				if(printLog)
					LOG.V(tag, "Message (Async) : " + messageName + " - end");
			}
			else
				LOG.W(TAG, "No owner, skip message");
			
			// call super
			super.handleMessage(msg);
		}
		
		@Override
		protected void onEnter()
		{
			// monitor
			if(m_ThreadMonitor != null)
				m_ThreadMonitor.startMonitorCurrentThread();
			
			// notify owner
			final ServiceCameraComponent owner = m_Owner;
			if(owner != null)
			{
				// When invokeAsync returns false, onWorkerThreadRunning is never called for this
				// thread. notifyWorkerThreadRunning checks m_WorkerThread again, so a component
				// deinitialized before the runnable executes gets no callback.
				if(!owner.invokeAsync(new Runnable()
				{
					@Override
					public void run()
					{
						owner.notifyWorkerThreadRunning();
					}
				}))
				{
					LOG.E(owner.TAG, "Cannot notify owner that worker thread is started");
				}
			}
		}
		
		@Override
		protected void onExit()
		{
			// remove thread from monitoring
			if(m_ThreadMonitor != null)
			{
				// Clearing the field means that whichever of onExit or
				// onUnhandledExceptionOccurred runs second skips stopMonitorCurrentThread.
				m_ThreadMonitor.stopMonitorCurrentThread();
				m_ThreadMonitor = null;
			}
			
			// call super
			super.onExit();
		}
		
		@Override
		protected void onUnhandledExceptionOccurred(Throwable ex)
		{
			// remove thread from monitoring
			if(m_ThreadMonitor != null)
			{
				m_ThreadMonitor.stopMonitorCurrentThread();
				m_ThreadMonitor = null;
			}
			
			// call super
			super.onUnhandledExceptionOccurred(ex);
		}
		
		/**
		 * The owner is detached before exit(), so any message the loop still handles afterwards
		 * takes the skip branch in handleMessage.
		 */
		public void release()
		{
			// [NOTE] DO NOT use synchronization here
			
			// detach from owner
			m_Owner = null;
			
			// exit worker thread
			exit();
		}
		
		
		///////////////////////////////////////////////////////////////////////////
		// Private Fields
		///////////////////////////////////////////////////////////////////////////
		private volatile ServiceCameraComponent m_Owner;
		/**
		 * Both fields are volatile because release() writes m_Owner from the owner's side while
		 * the worker thread reads them.
		 */
		private volatile ThreadMonitor m_ThreadMonitor;
		
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	protected ServiceCameraComponent(String name, boolean isPrivate, HTCCamera cameraActivity, boolean asyncMessageSupport)
	{
		// The two shorter constructors each derive the missing activity or camera thread from the
		// one they are given.
		this(name, isPrivate, cameraActivity, cameraActivity.getCameraThread(), asyncMessageSupport);
	}
	protected ServiceCameraComponent(String name, boolean isPrivate, CameraThread cameraThread, boolean asyncMessageSupport)
	{
		this(name, isPrivate, cameraThread.getCameraActivity(), cameraThread, asyncMessageSupport);
	}
	protected ServiceCameraComponent(String name, boolean isPrivate, HTCCamera cameraActivity, CameraThread cameraThread, boolean asyncMessageSupport)
	{
		// call super
		super(name, isPrivate, cameraActivity, cameraThread);
		
		// save property
		m_HasWorkerThread = asyncMessageSupport;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void deinitializeOverride()
	{
		// release worker thread
		if(m_WorkerThread != null)
		{
			// The thread is released before the base deinitialization runs, and the field is
			// cleared so a later initializeOverride can create a fresh thread.
			m_WorkerThread.release();
			m_WorkerThread = null;
		}
		
		// call super
		super.deinitializeOverride();
	}
	protected final WorkerThread getWorkerThread()
	{
		return m_WorkerThread;
	}
	protected void handleAsyncMessage(Message msg)
	{}
	/**
	 * Returns false when there is no worker thread or its handler is still null, as well as when
	 * no message with this code is pending.
	 */
	protected final boolean hasAsyncMessages(int what)
	{
		WorkerThread workerThread;
		if((workerThread = m_WorkerThread) != null)
		{
			Handler handler;
			if((handler = workerThread.getHandler()) != null)
				return handler.hasMessages(what);
		}
		return false;
	}
	@Override
	protected void initializeOverride()
	{
		// call super
		super.initializeOverride();
		
		// start worker thread
		if(m_HasWorkerThread && m_WorkerThread == null)
		{
			// The null check keeps a repeated initializeOverride from starting a second thread.
			m_WorkerThread = new InternalWorkerThread(this);
			m_WorkerThread.start();
		}
	}
	protected final boolean isWorkerThreadRunning()
	{
		final WorkerThread workerThread = m_WorkerThread;
		return (workerThread != null && workerThread.isRunning());
	}
	/**
	 * Package-private entry used by the worker's onEnter runnable. The null check drops the
	 * callback if deinitialization has already released the thread.
	 */
	final void notifyWorkerThreadRunning()
	{
		if(m_WorkerThread != null)
			onWorkerThreadRunning();
	}
	protected void onWorkerThreadRunning()
	{}
	protected final void removeAsyncMessages(int what)
	{
		WorkerThread workerThread;
		if((workerThread = m_WorkerThread) != null)
		{
			Handler handler;
			if((handler = workerThread.getHandler()) != null)
				handler.removeMessages(what);
		}
	}
	protected final void removeAsyncMessages(int what, Object token)
	{
		WorkerThread workerThread;
		if((workerThread = m_WorkerThread) != null)
		{
			Handler handler;
			if((handler = workerThread.getHandler()) != null)
				handler.removeMessages(what, token);
		}
	}
	protected final boolean sendAsyncMessage(int what)
	{
		return this.sendAsyncMessage(what, 0, 0, null, 0, false);
	}
	protected final boolean sendAsyncMessage(int what, boolean replace)
	{
		return this.sendAsyncMessage(what, 0, 0, null, 0, replace);
	}
	protected final boolean sendAsyncMessage(int what, int arg1, int arg2, Object obj)
	{
		return this.sendAsyncMessage(what, arg1, arg2, obj, 0, false);
	}
	protected final boolean sendAsyncMessage(int what, long delayMillis)
	{
		return this.sendAsyncMessage(what, 0, 0, null, delayMillis, false);
	}
	/**
	 * For example, sendAsyncMessage(5, true) first removes every pending message with code 5, then
	 * sends the new one at once, because a delay of 0 or less uses sendMessage. Without a thread
	 * or handler it returns false; otherwise it returns the Handler's result.
	 */
	protected final boolean sendAsyncMessage(int what, int arg1, int arg2, Object obj, long delayMillis, boolean replace)
	{
		WorkerThread workerThread;
		if((workerThread = m_WorkerThread) != null)
		{
			Handler handler;
			if((handler = workerThread.getHandler()) != null)
			{
				Message msg = handler.obtainMessage(what, arg1, arg2, obj);
				if(replace)
					handler.removeMessages(what);
				return (delayMillis <= 0 ? handler.sendMessage(msg) : handler.sendMessageDelayed(msg, delayMillis));
			}
		}
		return false;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Private Fields
	///////////////////////////////////////////////////////////////////////////
	private final boolean m_HasWorkerThread;
	/**
	 * Null until initializeOverride runs with async support, and null again after
	 * deinitializeOverride.
	 */
	private InternalWorkerThread m_WorkerThread;
	
}
