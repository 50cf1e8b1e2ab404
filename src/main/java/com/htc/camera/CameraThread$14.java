package com.htc.camera;

class CameraThread$14 implements Runnable {
	final CameraThread this$0;
	final SessionHandle val$handle;
	final CameraType val$cameraType;

	CameraThread$14(CameraThread thread, SessionHandle handle, CameraType cameraType) {
		this.this$0 = thread;
		this.val$handle = handle;
		this.val$cameraType = cameraType;
	}

	@Override
	public void run() {
		// The running preview is stopped before preview restarts with the captured session handle
		// and camera type.
		this.this$0.stopPreview();
		this.this$0.startPreviewInternal(this.val$handle, this.val$cameraType);
	}
}
