/*
 * Runnable that takes a picture for the captured capture handle, passing the caller's
 * storage-check choice and false as the third argument of takePictureInternal.
 */
package com.htc.camera;

class CameraThread$40 implements Runnable {
	final CameraThread cameraThread;
	final CaptureHandle handle;
	final boolean checkStorage;

	CameraThread$40(CameraThread thread, CaptureHandle handle, boolean checkStorage) {
		this.cameraThread = thread;
		this.handle = handle;
		this.checkStorage = checkStorage;
	}

	@Override
	public void run() {
		this.cameraThread.takePictureInternal(this.handle, this.checkStorage, false);
	}
}
