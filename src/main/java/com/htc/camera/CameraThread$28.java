package com.htc.camera;

class CameraThread$28 implements Runnable {
	final CameraThread this$0;
	final CameraThread.OneShotPreviewCallbackHandle val$handle;

	CameraThread$28(CameraThread thread, CameraThread.OneShotPreviewCallbackHandle handle) {
		this.this$0 = thread;
		this.val$handle = handle;
	}

	@Override
	public void run() {
		// Passes the captured one-shot preview handle to the outer thread's private handler.
		CameraThread.access$3700(this.this$0, this.val$handle);
	}
}
