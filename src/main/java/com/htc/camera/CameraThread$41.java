package com.htc.camera;

class CameraThread$41 implements Runnable {
	final CameraThread this$0;

	CameraThread$41(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Cancels the pending capture through the internal cancel step.
		this.this$0.cancelTakingPictureInternal();
	}
}
