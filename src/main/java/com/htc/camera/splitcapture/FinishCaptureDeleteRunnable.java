/*
 * Runs the clean-up step after a capture is finished. It calls DCFUtility.restoreFileCounter with
 * the video DCF info. It then raises the camera thread's mediaDeletedEvent for the last media, but
 * only when that media's file name equals the file name of the parent's final path. A missing
 * media info or a name mismatch is logged, and no event is raised.
 */
package com.htc.camera.splitcapture;

import android.text.TextUtils;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.media.MediaInfo;

class FinishCaptureDeleteRunnable implements Runnable {
	private final FinishCaptureRunnable parent;

	FinishCaptureDeleteRunnable(FinishCaptureRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// The counter is restored before the media checks, so it happens even when no delete event
		// is raised.
		DCFUtility.restoreFileCounter(parent.controller.getSettings(), CameraThread.VIDEO_DCF_INFO);
		MediaInfo lastMediaInfo = parent.controller.getCameraThread().getLastMediaInfo();
		if (lastMediaInfo != null) {
			// Compares file names by content, so a matching name held in a different String
			// object also raises the event.
			if (parent.finalPath != null && TextUtils.equals(lastMediaInfo.getFileName(), parent.finalPath.fileName)) {
				parent.controller.getCameraThread().mediaDeletedEvent.raise(this, new MediaEventArgs(null, lastMediaInfo.contentUri, null, null, true));
			} else {
				LOG.E(parent.controller.TAG, "finishCapture() - final video path doesn't match with the media info from CameraThread. " +
						"Cannot raise mediaDeletedEvent");
			}
		} else {
			LOG.E(parent.controller.TAG, "finishCapture() - last media info is null. Cannot raise mediaDeletedEvent");
		}
	}
}
