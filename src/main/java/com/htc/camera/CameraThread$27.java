package com.htc.camera;

class CameraThread$27 implements CameraController.PreviewFrameCallback {
	final CameraThread this$0;

	CameraThread$27(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onPreviewFrame(byte[] frameData, CameraController camera) {
		// Null frames are ignored; a non-null frame is passed on as the one-shot preview frame.
		if (frameData != null) {
			this.this$0.onOneShotPreviewFrameReceived(frameData);
		}
	}
}
