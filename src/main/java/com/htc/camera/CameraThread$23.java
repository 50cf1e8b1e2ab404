package com.htc.camera;

class CameraThread$23 implements Runnable {
	final CameraThread this$0;
	final boolean val$checkSize;

	CameraThread$23(CameraThread thread, boolean checkSize) {
		this.this$0 = thread;
		this.val$checkSize = checkSize;
	}

	@Override
	public void run() {
		// No storage is passed here, and the pending file size is read when the runnable runs, not
		// when it is created.
		this.this$0.checkStorageStateInternal(null, this.val$checkSize, this.this$0.getPendingFileSize());
	}
}
