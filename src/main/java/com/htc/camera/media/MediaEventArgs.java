package com.htc.camera.media;

import com.htc.camera.CaptureHandle;
import com.htc.camera.base.EventArgs;

/**
 * Defines event arguments of media events.
 */
public class MediaEventArgs extends EventArgs {

	////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////

	public MediaEventArgs(CaptureHandle captureHandle, MediaInfo mediaInfo, boolean isLastMediaInCapture) {
		this.captureHandle = captureHandle;
		this.isLastMediaInCapture = isLastMediaInCapture;
		// A null argument is replaced by an empty MediaInfo, so handlers can read mediaInfo
		// without a null check.
		this.mediaInfo = (mediaInfo != null) ? mediaInfo : new MediaInfo();
	}


	////////////////////////////////////////////////////////////////////////////////////
    // Public members
    ////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Indicates the handle used to start the scene.
	 */
	public final CaptureHandle captureHandle;

	/**
	 * Indicates whether the media is the last one (finished) in the capturing.
	 */
	public final boolean isLastMediaInCapture;

	/**
	 * Indicates the information related to the media.
	 */
	public final MediaInfo mediaInfo;
}
