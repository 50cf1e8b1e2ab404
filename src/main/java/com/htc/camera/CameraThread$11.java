/*
 * Shutter callback that first records the shutter as received, then runs the thread's common
 * shutter handling, which therefore already sees the flag set.
 */
package com.htc.camera;

class CameraThread$11 implements CameraController.ShutterCallback {
	final CameraThread cameraThread;

	CameraThread$11(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onShutter() {
		this.cameraThread.mIsShutterCallbackReceived = true;
		this.cameraThread.handleCommonShutterCallback();
	}
}
