package com.htc.camera;

import java.util.concurrent.Semaphore;

class CameraThread$17 implements Runnable {
	final CameraThread this$0;
	final Semaphore val$localSemaphore;
	final CaptureHandle val$handle;
	final boolean val$playShutterSound;

	CameraThread$17(CameraThread thread, Semaphore semaphore, CaptureHandle handle, boolean playShutterSound) {
		this.this$0 = thread;
		this.val$localSemaphore = semaphore;
		this.val$handle = handle;
		this.val$playShutterSound = playShutterSound;
	}

	@Override
	public void run() {
		// The semaphore is released before stopping begins, so a waiting caller resumes without
		// waiting for the stop to finish; the last argument is passed as false.
		this.val$localSemaphore.release();
		this.this$0.stopVideoRecordingInternal(this.val$handle, this.val$playShutterSound, false);
	}
}
