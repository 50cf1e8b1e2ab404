/*
 * Shutter callback that marks the shutter as received and raises the shutter event for the photo
 * capture handle held by the thread when the callback fires.
 */
package com.htc.camera;

class CameraThread$12 implements CameraController.ShutterCallback {
	final CameraThread cameraThread;

	CameraThread$12(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onShutter() {
		this.cameraThread.mIsShutterCallbackReceived = true;
		this.cameraThread.raiseShutterEvent(this.cameraThread.mCurrentPhotoCaptureHandle);
	}
}
