package com.htc.camera;

class CameraThread$20 implements Runnable {
	final CameraThread this$0;

	CameraThread$20(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Runs the internal pause step on whichever thread invokes this runnable.
		this.this$0.pauseVideoRecordingInternal();
	}
}
