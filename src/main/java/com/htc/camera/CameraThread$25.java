/*
 * Runnable that runs the thread's routine for deleting the most recent media item.
 */
package com.htc.camera;

class CameraThread$25 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$25(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.deleteLatestMedia();
	}
}
