/*
 * Runnable that enables 3D preview on the camera thread for the captured handle.
 */
package com.htc.camera;

class CameraThread$43 implements Runnable {
	final CameraThread cameraThread;
	final Handle handle;

	CameraThread$43(CameraThread thread, Handle handle) {
		this.cameraThread = thread;
		this.handle = handle;
	}

	@Override
	public void run() {
		this.cameraThread.enable3DPreview(this.handle);
	}
}
