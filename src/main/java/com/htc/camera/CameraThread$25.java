package com.htc.camera;

class CameraThread$25 implements Runnable {
	final CameraThread this$0;

	CameraThread$25(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Deletes the most recent media on whichever thread invokes this runnable.
		this.this$0.deleteLatestMedia();
	}
}
