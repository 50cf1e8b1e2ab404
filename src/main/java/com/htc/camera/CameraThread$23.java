/*
 * Runnable that checks storage state, passing no handle, the captured size-check flag and the
 * pending file size read from the thread when the task runs.
 */
package com.htc.camera;

class CameraThread$23 implements Runnable {
	final CameraThread cameraThread;
	final boolean checkSize;

	CameraThread$23(CameraThread thread, boolean checkSize) {
		this.cameraThread = thread;
		this.checkSize = checkSize;
	}

	@Override
	public void run() {
		this.cameraThread.checkStorageStateInternal(null, this.checkSize, this.cameraThread.getPendingFileSize());
	}
}
