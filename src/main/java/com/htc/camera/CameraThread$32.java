/*
 * Runnable that runs the thread's internal routine for enabling vibration.
 */
package com.htc.camera;

class CameraThread$32 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$32(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.enableVibrationInternal();
	}
}
