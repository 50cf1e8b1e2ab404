package com.htc.camera;

class CameraThread$31 implements Runnable {
	final CameraThread this$0;

	CameraThread$31(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Runs the internal step that turns vibration off.
		this.this$0.disableVibrationInternal();
	}
}
