/*
 * Runnable that runs the thread's internal routine for pausing video recording.
 */
package com.htc.camera;

class CameraThread$20 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$20(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.pauseVideoRecordingInternal();
	}
}
