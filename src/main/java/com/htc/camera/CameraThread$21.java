package com.htc.camera;

class CameraThread$21 implements Runnable {
	final CameraThread this$0;

	CameraThread$21(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Runs the internal resume step on whichever thread invokes this runnable.
		this.this$0.resumeVideoRecordingInternal();
	}
}
