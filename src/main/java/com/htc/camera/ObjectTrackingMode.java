package com.htc.camera;

/**
 * Defines the object tracking mode.
 */
public enum ObjectTrackingMode
{
	/** Object tracking. */
	Object,
	/** Face tracking. */
	Face;
}
