/*
 * Runnable that performs a mode change by passing the captured mode-change handle to the thread's
 * internal mode-change routine.
 */
package com.htc.camera;

class CameraThread$29 implements Runnable {
	final CameraThread cameraThread;
	final CameraThread.ModeChangeHandle handle;

	CameraThread$29(CameraThread thread, CameraThread.ModeChangeHandle handle) {
		this.cameraThread = thread;
		this.handle = handle;
	}

	@Override
	public void run() {
		this.cameraThread.changeModeInternal(this.handle);
	}
}
