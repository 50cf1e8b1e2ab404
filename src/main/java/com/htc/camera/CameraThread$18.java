/*
 * Runnable that deletes the file of a recording treated as too short to keep, and logs how the
 * deletion went.
 */
package com.htc.camera;

import com.htc.camera.io.FileUtility;

class CameraThread$18 implements Runnable {
	final CameraThread cameraThread;
	final String videoPath;

	CameraThread$18(CameraThread thread, String videoPath) {
		this.cameraThread = thread;
		this.videoPath = videoPath;
	}

	@Override
	public void run() {
		// A null path skips deletion and logs an error instead.
		if (this.videoPath != null) {
			// A true result from deleteFile counts as the file having been removed.
			if (FileUtility.deleteFile(this.videoPath)) {
				LOG.W("CameraThread", "stopVideoRecordingInternal() - delete failed video file");
			} else {
				LOG.W("CameraThread", "stopVideoRecordingInternal() - delete failed video file fail");
			}
		} else {
			LOG.E("CameraThread", "stopVideoRecordingInternal() - delete failed video file but its path is null");
		}

		// Logged in every case, whether or not the file was deleted.
		LOG.W("CameraThread", "stopVideoRecordingInternal() - Not to Save Video file due to it is too short");
	}
}
