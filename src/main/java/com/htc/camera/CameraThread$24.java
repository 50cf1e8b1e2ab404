/*
 * Separate thread that deletes one media item through its content URI, then hands the result back
 * through invokeAsync wrapped in CameraThread$24$1. The file deletion runs on this thread, while
 * the result reporting goes through the camera thread's async invocation.
 */
package com.htc.camera;

import android.content.Context;

import com.htc.camera.io.FileUtility;
import com.htc.camera.media.MediaInfo;

class CameraThread$24 extends Thread {
	final CameraThread this$0;
	final Context val$context;
	final MediaInfo val$mediaInfo;

	CameraThread$24(CameraThread thread, String threadName, Context context, MediaInfo mediaInfo) {
		super(threadName);
		this.this$0 = thread;
		this.val$context = context;
		this.val$mediaInfo = mediaInfo;
	}

	@Override
	public void run() {
		// With a null context nothing is deleted and no result is reported.
		if (this.val$context != null) {
			LOG.V("CameraThread", "Deleting media \'" + this.val$mediaInfo.contentUri + "\'");
			boolean deleteFileSuccessful = FileUtility.deleteFile(this.val$context, this.val$mediaInfo.contentUri);
			if (!deleteFileSuccessful) {
				LOG.E("CameraThread", "Cannot delete media \'" + this.val$mediaInfo.contentUri + "\'");
			}

			// The result is posted whether or not the delete succeeded, so a failed delete is
			// reported too.
			this.this$0.invokeAsync(new CameraThread$24$1(this, deleteFileSuccessful));
		}

	}
}
