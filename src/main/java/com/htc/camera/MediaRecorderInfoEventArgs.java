/*
 * Immutable event data pairing a MediaRecorder with the two integer codes what and extra, all set
 * once in the constructor.
 */
package com.htc.camera;

import android.media.MediaRecorder;

import com.htc.camera.event.EventArgs;

public class MediaRecorderInfoEventArgs extends EventArgs
{

	public final MediaRecorder mediaRecorder;
	public final int what;
	public final int extra;

	public MediaRecorderInfoEventArgs(MediaRecorder mediaRecorder, int what, int extra)
	{
		this.mediaRecorder = mediaRecorder;
		this.what = what;
		this.extra = extra;
	}

}
