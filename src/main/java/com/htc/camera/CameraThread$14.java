/*
 * Runnable that restarts preview by stopping any current preview and then starting preview for the
 * captured session handle and camera type.
 */
package com.htc.camera;

class CameraThread$14 implements Runnable {
	final CameraThread cameraThread;
	final SessionHandle handle;
	final CameraType cameraType;

	CameraThread$14(CameraThread thread, SessionHandle handle, CameraType cameraType) {
		this.cameraThread = thread;
		this.handle = handle;
		this.cameraType = cameraType;
	}

	@Override
	public void run() {
		// The stop comes before the start, so the new preview begins only after the old one has
		// been stopped.
		this.cameraThread.stopPreview();
		this.cameraThread.startPreviewInternal(this.handle, this.cameraType);
	}
}
