package com.htc.camera;

class CameraThread$32 implements Runnable {
	final CameraThread this$0;

	CameraThread$32(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Runs the internal step that turns vibration on.
		this.this$0.enableVibrationInternal();
	}
}
