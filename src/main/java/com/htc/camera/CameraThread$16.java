package com.htc.camera;

class CameraThread$16 implements Runnable {
	final CameraThread this$0;
	final Object val$syncLock;

	CameraThread$16(CameraThread thread, Object syncLock) {
		this.this$0 = thread;
		this.val$syncLock = syncLock;
	}

	@Override
	public void run() {
		// Passes the captured sync lock through to stopPreview.
		this.this$0.stopPreview(this.val$syncLock);
	}
}
