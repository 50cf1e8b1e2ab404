/*
 * Runnable that runs the thread's internal preview-stop routine whenever it is executed.
 */
package com.htc.camera;

class CameraThread$15 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$15(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.stopPreviewInternal();
	}
}
