package com.htc.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A super class of worker thread contains a message loop.
 */
public class WorkerThread extends Thread
{		
	// =========================================================================
	// Constructors
	// =========================================================================
	
	/**
	 * Initialize WorkerThread instance.
	 * @param threadName Thread name.
	 */
	public WorkerThread(String threadName)
	{
		super(threadName);
	}
	
	// =========================================================================
	// Methods
	// =========================================================================
	
	/**
	 * Causes the thread to stop and make it return from run().
	 */
	public final synchronized void exit()
	{
		// Check if exiting.
		if((m_Flags & Flags.EXITING) != 0)
			return;
		
		// Check if exited.
		if((m_Flags & Flags.EXITED) != 0)
			return;
		
		// Set exiting flag.
		m_Flags |= Flags.EXITING;
		
		// Send exit signal.
		if((m_Flags & Flags.RUNNING) != 0)
			m_Handler.sendEmptyMessage(Messages.EXIT);
	}
	
	/**
	 * Gets the handler to handle messages sent to this thread.
	 * @return The handler to handle messages sent to this thread.
	 */
	public final Handler getHandler()
	{
		// Null until run() has set up the looper, and stays set after the loop ends.
		return m_Handler;
	}
	
	/**
	 * Handle messages sent to this thread.
	 * Subclasses should call super.handleMessage() for messages they don't handle.
	 * @param msg The message to handle.
	 */
	protected void handleMessage(Message msg)
	{
		// Exit.
		if(msg.what == Messages.EXIT)
		{
			// Call exit callback.
			onExit();
		
			// Stop message loop.
			Looper.myLooper().quit();
			return;
		}
		return;
	}
	
	/**
	 * Checks if the specified message type exists.
	 * @param msg Message type to check.
	 * @return True if the specified message type exists, otherwise false.
	 */
	public final boolean hasMessages(int msg)
	{
		Handler handler = m_Handler;
		if(handler != null)
			return handler.hasMessages(msg);
		return false;
	}
	
	/**
	 * Checks if the thread is exiting.
	 * @return True if the thread is exiting, otherwise false.
	 */
	public final boolean isExiting()
	{
		return ((m_Flags & Flags.EXITING) != 0);
	}
	
	/**
	 * Checks if the thread is running.
	 * @return True if the thread is running, otherwise false.
	 */
	public final boolean isRunning()
	{
		return ((m_Flags & Flags.RUNNING) != 0);
	}
	
	/**
	 * Called when entering message loop.
	 */
	protected void onEnter()
	{
		// Do nothing here.
	}
	
	/**
	 * Called when exiting message loop.
	 */
	protected void onExit()
	{
		// Do nothing here.
	}
	
	/**
	 * Called when unhandled exception occurred in message loop.
	 * @param ex exception occurred.
	 */
	protected void onUnhandledExceptionOccurred(Throwable ex)
	{
		// Do nothing here.
	}
	
	/**
	 * Removes messages of the given type from the queue.
	 * @param msg The message type to remove.
	 */
	public final void removeMessages(int msg)
	{
		Handler handler = m_Handler;
		if(handler != null)
			handler.removeMessages(msg);
	}
	
	/**
	 * Calls the start routine to the thread.
	 */
	@Override
	public final void run()
	{
		try
		{
			// Holding the lock here makes the EXITING check and the setting of RUNNING atomic with
			// exit(), so an exit request cannot be lost between them.
			synchronized(this)
			{
				// Check if exiting.
				if((m_Flags & Flags.EXITING) != 0)
					return;
				
				// Prepare message loop.
				Looper.prepare();
				
				// Setup handler.
				m_Handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						WorkerThread.this.handleMessage(msg);
						return;
					}
				};
				
				// Set running flag.
				m_Flags |= Flags.RUNNING;
				
				// Call enter callback.
				onEnter();
			}
			
			// Start message loop.
			Looper.loop();
		}
		catch(Throwable ex)
		{
			LOG.E(TAG, "Unhandled exception", ex);
			onUnhandledExceptionOccurred(ex);
		}
		finally
		{
			// Update flag.
			m_Flags &= ~(Flags.RUNNING | Flags.EXITING);
			m_Flags |= Flags.EXITED;
		}
		return;
	}
	
	/**
	 * Sends a message to the message loop.
	 * @param msg Message type.
	 * @return True if sending message is successful, otherwise false.
	 */
	public final boolean sendMessage(int msg)
	{
		return sendMessage(msg, 0, 0, null, 0, false);
	}
	
	/**
	 * Sends a message to the message loop.
	 * @param msg Message type.
	 * @param delay The delay (in milliseconds) until the message will be delivered.
	 * @return True if sending message is successful, otherwise false.
	 */
	public final boolean sendMessage(int msg, long delay)
	{
		return sendMessage(msg, 0, 0, null, delay, false);
	}
	
	/**
	 * Sends a message to the message loop.
	 * @param msg Message type.
	 * @param delay The delay (in milliseconds) until the message will be delivered.
	 * @param cancelPrevious True to cancel the message with the same type in queue.
	 * @return True if sending message is successful, otherwise false.
	 */
	public final boolean sendMessage(int msg, long delay, boolean cancelPrevious)
	{
		return sendMessage(msg, 0, 0, null, delay, cancelPrevious);
	}
	
	/**
	 * Sends a message to the message loop.
	 * @param msg Message type.
	 * @param arg1 Integer argument.
	 * @param arg2 Integer argument.
	 * @param obj Object argument.
	 * @return True if sending message is successful, otherwise false.
	 */
	public final boolean sendMessage(int msg, int arg1, int arg2, Object obj)
	{
		return sendMessage(msg, arg1, arg2, obj, 0, false);
	}
	
	/**
	 * Sends a message to the message loop.
	 * @param msg Message type.
	 * @param arg1 Integer argument.
	 * @param arg2 Integer argument.
	 * @param obj Object argument.
	 * @param delay The delay (in milliseconds) until the message will be delivered.
	 * @param cancelPrevious True to cancel the message with the same type in queue.
	 * @return True if sending message is successful, otherwise false.
	 */
	public final boolean sendMessage(int msg, int arg1, int arg2, Object obj, 
			long delay, boolean cancelPrevious)
	{
		// Get handler.
		Handler handler = m_Handler;
		if(handler == null)
			return false;
		
		// Send message.
		Message sMsg = handler.obtainMessage(msg, arg1, arg2, obj);
		// The new message is obtained before removeMessages is called, so it is not among the
		// messages removed.
		if(cancelPrevious)
			handler.removeMessages(msg);
		// A zero or negative delay sends at once.
		if(delay <= 0)
			return handler.sendMessage(sMsg);
		else
			return handler.sendMessageDelayed(sMsg, delay);
	}
	
	// =========================================================================
	// Constants
	// =========================================================================
	
	/**
	 * Enumeration of flags.
	 */
	protected interface Flags
	{
		/**
		 * Thread has been exited.
		 */
		public static final int EXITED = 1 << 2;
		
		/**
		 * Thread is exiting.
		 */
		public static final int EXITING = 1 << 1;
		
		/**
		 * Thread is running.
		 */
		public static final int RUNNING = 1;
	}
	
	/**
	 * Enumeration of message types.
	 */
	protected interface Messages
	{
		/**
		 * Signal to exit message loop.
		 */
		public static final int EXIT = -1;
	}
	
	// =========================================================================
	// Protected Constants
	// =========================================================================
	
	/** Tag for logging. */
	protected final String TAG = this.getClass().getSimpleName();
	
	// =========================================================================
	// Private Members
	// =========================================================================
	
	/** Flags. */
	private volatile int m_Flags;
	
	/** Handler. */
	private volatile Handler m_Handler;
}
