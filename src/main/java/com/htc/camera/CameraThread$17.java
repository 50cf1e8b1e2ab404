/*
 * Runnable that stops video recording for the captured capture handle, passing the shutter-sound
 * choice and false as the third argument.
 */
package com.htc.camera;

import java.util.concurrent.Semaphore;

class CameraThread$17 implements Runnable {
	final CameraThread cameraThread;
	final Semaphore semaphore;
	final CaptureHandle handle;
	final boolean playShutterSound;

	CameraThread$17(CameraThread thread, Semaphore semaphore, CaptureHandle handle, boolean playShutterSound) {
		this.cameraThread = thread;
		this.semaphore = semaphore;
		this.handle = handle;
		this.playShutterSound = playShutterSound;
	}

	@Override
	public void run() {
		// The permit is released before stopping, so a caller blocked on the semaphore resumes as
		// soon as this task starts, not after recording has stopped.
		this.semaphore.release();
		this.cameraThread.stopVideoRecordingInternal(this.handle, this.playShutterSound, false);
	}
}
