/*
 * Runnable that starts video recording for the captured capture handle, calling the internal start
 * routine with false as its second argument.
 */
package com.htc.camera;

class CameraThread$19 implements Runnable {
	final CameraThread cameraThread;
	final CaptureHandle handle;

	CameraThread$19(CameraThread thread, CaptureHandle handle) {
		this.cameraThread = thread;
		this.handle = handle;
	}

	@Override
	public void run() {
		this.cameraThread.startVideoRecordingInternal(this.handle, false);
	}
}
