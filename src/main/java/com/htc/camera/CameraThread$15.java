package com.htc.camera;

class CameraThread$15 implements Runnable {
	final CameraThread this$0;

	CameraThread$15(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Runs the internal stop-preview step on whichever thread invokes this runnable.
		this.this$0.stopPreviewInternal();
	}
}
