/*
 * Event data bundling a capture handle, a MediaRecorder and its MediaRecorderParameters; the
 * parameters reference is final, but the object it points to stays changeable through its setters.
 */
package com.htc.camera;

import android.media.MediaRecorder;

import com.htc.camera.event.EventArgs;

public class MediaRecorderParamsSetupEventArgs extends EventArgs
{

	public final Handle captureHandle;
	public final MediaRecorder mediaRecorder;
	public final MediaRecorderParameters mediaRecorderParameters;

	public MediaRecorderParamsSetupEventArgs(Handle captureHandle, MediaRecorder mediaRecorder, MediaRecorderParameters mediaRecorderParameters)
	{
		this.captureHandle = captureHandle;
		this.mediaRecorder = mediaRecorder;
		this.mediaRecorderParameters = mediaRecorderParameters;
	}

}
