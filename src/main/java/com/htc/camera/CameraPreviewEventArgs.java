/*
 * Event data pairing a handle with the outcome of a preview start.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class CameraPreviewEventArgs extends EventArgs {

	// [Public fields]-----------------------------------------------------------------------------
	public final Handle handle;
	public final CameraPreviewStartResult startResult;
	
	// [Constructors]------------------------------------------------------------------------------
	public CameraPreviewEventArgs(Handle handle, CameraPreviewStartResult startResult) {
		this.handle = handle;
		this.startResult = startResult;
	}
	
}
