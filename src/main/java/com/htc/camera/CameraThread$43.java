package com.htc.camera;

class CameraThread$43 implements Runnable {
	final CameraThread this$0;
	final Handle val$handle;

	CameraThread$43(CameraThread thread, Handle handle) {
		this.this$0 = thread;
		this.val$handle = handle;
	}

	@Override
	public void run() {
		// Turns on 3D preview for the captured handle.
		this.this$0.enable3DPreview(this.val$handle);
	}
}
