package com.htc.camera;

/**
 * Represents state of recording limit.
 */
public enum RecordingLimitState
{
	/** Recording limit hasn't been reached. */
	None,
	/** Limit of recording file size has been reached.*/
	FileSizeLimitReached,
	/** Limit of file system has been reached. */
	FileSystemLimitReached,
	/** Limit of system storage space has been reached. */
	StorageSpaceLimitReached,
    /** Limit of recording duration has been reached. */
	DurationLimitReached,
	/** An IO Busy error occurs that causes recording can't be performed. */
	IOBusyError;
}
