/*
 * Runnable that registers a one-shot preview callback for the captured handle, so the registration
 * happens on whichever thread runs this task rather than at creation.
 */
package com.htc.camera;

class CameraThread$28 implements Runnable {
	final CameraThread cameraThread;
	final CameraThread.OneShotPreviewCallbackHandle handle;

	CameraThread$28(CameraThread thread, CameraThread.OneShotPreviewCallbackHandle handle) {
		this.cameraThread = thread;
		this.handle = handle;
	}

	@Override
	public void run() {
		// Passes the captured one-shot preview handle to registerOneShotPreviewCallback.
		this.cameraThread.registerOneShotPreviewCallback(this.handle);
	}
}
