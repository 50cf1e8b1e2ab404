/*
 * Runnable that runs the thread's internal routine for resuming video recording.
 */
package com.htc.camera;

class CameraThread$21 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$21(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.resumeVideoRecordingInternal();
	}
}
