package com.htc.camera;

class CameraThread$45 implements Runnable {
	final CameraThread this$0;
	final boolean val$supported;

	CameraThread$45(CameraThread thread, boolean supported) {
		this.this$0 = thread;
		this.val$supported = supported;
	}

	@Override
	public void run() {
		// Records whether video pause is supported, using the value captured when the runnable was
		// created.
		this.this$0.setIsVideoPauseSupported(this.val$supported);
	}
}
