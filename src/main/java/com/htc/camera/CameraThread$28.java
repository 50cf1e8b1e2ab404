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
		// Passes the captured one-shot preview handle to registerOneShotPreviewCallback.
		this.this$0.registerOneShotPreviewCallback(this.val$handle);
	}
}
