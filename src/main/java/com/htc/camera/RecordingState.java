package com.htc.camera;

/** Defines recording state. */
public enum RecordingState
{
	/** Preparing for recording. */
	Preparing,
	/** Ready to start recording. */
	Ready,
	/** Starting recording. */
	Starting,
	/** Recording has been started. */
	Started,
	/** Pausing recording. */
	Pausing,
	/** Paused. */
	Paused,
	/** Resuming recording. */
	Resuming,
	/** Stopping recording. */
	Stopping,
	/** Review Mode */
	Reviewing;
}
