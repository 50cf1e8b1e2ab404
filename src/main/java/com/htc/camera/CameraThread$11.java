package com.htc.camera;

class CameraThread$11 implements CameraController.ShutterCallback {
	final CameraThread this$0;

	CameraThread$11(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onShutter() {
		// The flag is set before shared shutter handling runs, so that handling sees the callback
		// as received.
		this.this$0.mIsShutterCallbackReceived = true;
		this.this$0.handleCommonShutterCallback();
	}
}
