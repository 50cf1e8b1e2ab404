/*
 * Runnable that reports the result of a background delete to the thread, passing the deleted media
 * item and whether deletion succeeded.
 */
package com.htc.camera;

class CameraThread$24$1 implements Runnable {
	final CameraThread$24 this$1;
	final boolean successful;

	CameraThread$24$1(CameraThread$24 deleteThread, boolean successful) {
		this.this$1 = deleteThread;
		this.successful = successful;
	}

	@Override
	public void run() {
		this.this$1.this$0.notifyMediaDeleted(this.this$1.val$mediaInfo, this.successful);
	}
}
