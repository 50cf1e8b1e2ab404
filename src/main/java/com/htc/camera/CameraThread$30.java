/*
 * Runnable that applies the captured enabled flag to the first-frame cache through the thread's
 * internal setter.
 */
package com.htc.camera;

class CameraThread$30 implements Runnable {
	final CameraThread cameraThread;
	final boolean isEnabled;

	CameraThread$30(CameraThread thread, boolean isEnabled) {
		this.cameraThread = thread;
		this.isEnabled = isEnabled;
	}

	@Override
	public void run() {
		this.cameraThread.setFirstFrameCacheStateInternal(this.isEnabled);
	}
}
