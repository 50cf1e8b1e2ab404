package com.htc.camera;

/**
 * VideoServiceEntry
 */
public final class VideoServiceEntry extends HTCCamera

{
	// =========================================================================
	// Constructors
	// =========================================================================
	
	public VideoServiceEntry()
	{
	}
}
