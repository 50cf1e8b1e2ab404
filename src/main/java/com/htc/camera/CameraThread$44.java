package com.htc.camera;

class CameraThread$44 implements Runnable {
	final CameraThread this$0;
	final Handle val$handle;

	CameraThread$44(CameraThread thread, Handle handle) {
		this.this$0 = thread;
		this.val$handle = handle;
	}

	@Override
	public void run() {
		// Turns off 3D preview for the captured handle.
		this.this$0.disable3DPreview(this.val$handle);
	}
}
