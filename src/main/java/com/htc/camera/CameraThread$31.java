/*
 * Runnable that runs the thread's internal routine for disabling vibration.
 */
package com.htc.camera;

class CameraThread$31 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$31(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.disableVibrationInternal();
	}
}
