/*
 * Runnable that runs the thread's internal routine for canceling a picture being taken.
 */
package com.htc.camera;

class CameraThread$41 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$41(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		this.cameraThread.cancelTakingPictureInternal();
	}
}
