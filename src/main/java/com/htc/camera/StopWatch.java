package com.htc.camera;

/**
 * Simple stop watch.
 */
public final class StopWatch {
	///////////////////////////////////////////////////////////////////////////
	// Private fields.
	///////////////////////////////////////////////////////////////////////////
	/** Elapsed time. (nano sec..) */
	private long m_ElapsedTimeNano;
	/** Flag that stop watch has started or not. */
	private boolean m_IsStarted;
	/** Last start time.*/
	private long m_LastStartTimeNano;


	///////////////////////////////////////////////////////////////////////////
	// Public methods.
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Get elapsed time. (milli sec.)
	 * @return Elapsed time.
	 */
	public long getElapsedMilliSeconds() {
		// Integer division truncates: 1,999,999 ns gives 1 ms.
		return getElapsedNanoSeconds() / 1000000;
	}

	/**
	 * Get elapsed time. (nano sec.)
	 * @return Elapsed time.
	 */
	public long getElapsedNanoSeconds() {
		// While running, the current interval is added to the total without altering the stored
		// state.
		long elapsedTime = m_ElapsedTimeNano;
		if (m_IsStarted)
			elapsedTime += System.nanoTime() - m_LastStartTimeNano;
		return elapsedTime;
	}

	/**
	 * Check that stop watch has started or not.
	 * @return Flag that stop watch has started or not.
	 */
	public boolean isStarted() {
		return m_IsStarted;
	}

	/**
	 * Re-start stop watch.
	 */
	public void restart() {
		// reset and start
		m_IsStarted = true;
		// Discards all accumulated time, and starts even if already running.
		m_ElapsedTimeNano = 0;
		m_LastStartTimeNano = System.nanoTime();
	}

	/**
	 * Start stop watch.
	 */
	public void start() {
		// Calling start while running keeps the original start time.
		if (!m_IsStarted) {
			m_IsStarted = true;
			m_LastStartTimeNano = System.nanoTime();
		}
	}

	/**
	 * Stop stop watch.
	 */
	public void stop() {
		// Calling stop while stopped leaves the total unchanged.
		if (m_IsStarted) {
			m_IsStarted = false;
			m_ElapsedTimeNano += System.nanoTime() - m_LastStartTimeNano;
		}
	}
}
