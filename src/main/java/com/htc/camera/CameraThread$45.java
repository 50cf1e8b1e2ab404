/*
 * Runnable that sets the thread's video-pause support flag to the captured value when it runs.
 */
package com.htc.camera;

class CameraThread$45 implements Runnable {
	final CameraThread cameraThread;
	final boolean supported;

	CameraThread$45(CameraThread thread, boolean supported) {
		this.cameraThread = thread;
		this.supported = supported;
	}

	@Override
	public void run() {
		this.cameraThread.setIsVideoPauseSupported(this.supported);
	}
}
