package com.htc.camera;

import android.util.Log;

/**
 * ThreadDependencyObject
 */
public abstract class ThreadDependencyObject
{
	// =========================================================================
	// Constructors
	// =========================================================================
	
	protected ThreadDependencyObject()
	{
		// The dependency thread is fixed to whichever thread runs the constructor, so instances
		// must be built on the thread that will use them.
		m_DependencyThread = Thread.currentThread();
	}
	
	// =========================================================================
	// Methods
	// =========================================================================
	
	/**
	 * Gets the thread which this object depends on.
	 * @return The thread which this object depends on.
	 */
	public final Thread getDependencyThread()
	{
		return m_DependencyThread;
	}
	
	/**
	 * Checks if current thread is the same as the thread which this object
	 * depends on.
	 * @return True if current thread is the same as the thread which this
	 * object depends on, otherwise false.
	 */
	public final boolean isDependencyThread()
	{
		return (Thread.currentThread() == m_DependencyThread);
	}
	
	/**
	 * Checks if current running thread is the same as the thread which this
	 * object depends on.
	 * @exception RuntimeException is thrown if current running thread is not
	 * the same as the thread which this object depends on.
	 */
	protected final void threadAccessCheck()
	{
		// Compares thread identity only; any other thread fails this check, even one created later
		// for the same work.
		if(Thread.currentThread() != m_DependencyThread)
		{
			Log.e(TAG, "cross-thread access");
			throw new RuntimeException("cross-thread access");
		}
	}
	
	// =========================================================================
	// Private Members
	// =========================================================================
	
	private final Thread m_DependencyThread;
	
	// =========================================================================
	// Public Members
	// =========================================================================
	
	public String TAG = getClass().getSimpleName();
}
