package com.htc.camera;

/**
 * Enumeration of UI states.
 */
public enum UIState
{
	/**
	 * UI is closed from screen.
	 */
	Closed,
	/**
	 * UI is closing from screen.
	 */
	Closing,
	/**
	 * UI is showing on screen.
	 */
	Opened,
	/**
	 * UI is opening to screen.
	 */
	Opening,
}
