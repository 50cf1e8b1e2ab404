package com.htc.camera;

class CameraThread$29 implements Runnable {
	final CameraThread this$0;
	final CameraThread.ModeChangeHandle val$handle;

	CameraThread$29(CameraThread thread, CameraThread.ModeChangeHandle handle) {
		this.this$0 = thread;
		this.val$handle = handle;
	}

	@Override
	public void run() {
		// Applies the captured mode change handle through the internal mode change step.
		this.this$0.changeModeInternal(this.val$handle);
	}
}
