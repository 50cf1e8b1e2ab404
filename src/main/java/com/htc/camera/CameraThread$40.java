package com.htc.camera;

class CameraThread$40 implements Runnable {
	final CameraThread this$0;
	final CaptureHandle val$handle;
	final boolean val$checkStorage;

	CameraThread$40(CameraThread thread, CaptureHandle handle, boolean checkStorage) {
		this.this$0 = thread;
		this.val$handle = handle;
		this.val$checkStorage = checkStorage;
	}

	@Override
	public void run() {
		// Takes the picture for the captured handle, with the storage check flag as given and
		// false for the follow-focus argument.
		this.this$0.takePictureInternal(this.val$handle, this.val$checkStorage, false);
	}
}
