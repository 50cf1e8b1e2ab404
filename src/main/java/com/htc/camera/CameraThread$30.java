package com.htc.camera;

class CameraThread$30 implements Runnable {
	final CameraThread this$0;
	final boolean val$isEnabled;

	CameraThread$30(CameraThread thread, boolean isEnabled) {
		this.this$0 = thread;
		this.val$isEnabled = isEnabled;
	}

	@Override
	public void run() {
		// Applies the enabled flag for the first-frame cache through the internal setter.
		this.this$0.setFirstFrameCacheStateInternal(this.val$isEnabled);
	}
}
