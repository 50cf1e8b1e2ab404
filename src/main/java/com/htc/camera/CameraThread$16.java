package com.htc.camera;

class CameraThread$16 implements Runnable {
	final CameraThread cameraThread;
	final Object syncLock;

	CameraThread$16(CameraThread thread, Object syncLock) {
		this.cameraThread = thread;
		this.syncLock = syncLock;
	}

	@Override
	public void run() {
		// Passes the captured sync lock through to stopPreview.
		this.cameraThread.stopPreview(this.syncLock);
	}
}
