package com.htc.camera;

class CameraThread$12 implements CameraController.ShutterCallback {
	final CameraThread this$0;

	CameraThread$12(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onShutter() {
		// The flag is set first, then the shutter event is raised for the current photo capture
		// handle.
		this.this$0.mIsShutterCallbackReceived = true;
		this.this$0.raiseShutterEvent(this.this$0.mCurrentPhotoCaptureHandle);
	}
}
