package com.htc.camera;

class CameraThread$19 implements Runnable {
	final CameraThread this$0;
	final CaptureHandle val$handle;

	CameraThread$19(CameraThread thread, CaptureHandle handle) {
		this.this$0 = thread;
		this.val$handle = handle;
	}

	@Override
	public void run() {
		// Starts recording for the captured handle, with the second argument passed as false.
		this.this$0.startVideoRecordingInternal(this.val$handle, false);
	}
}
