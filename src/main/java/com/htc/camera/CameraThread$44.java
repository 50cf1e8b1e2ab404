/*
 * Runnable that disables 3D preview on the camera thread for the captured handle.
 */
package com.htc.camera;

class CameraThread$44 implements Runnable {
	final CameraThread cameraThread;
	final Handle handle;

	CameraThread$44(CameraThread thread, Handle handle) {
		this.cameraThread = thread;
		this.handle = handle;
	}

	@Override
	public void run() {
		this.cameraThread.disable3DPreview(this.handle);
	}
}
