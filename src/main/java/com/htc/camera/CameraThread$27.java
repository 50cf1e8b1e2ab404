/*
 * One-shot preview callback that forwards a non-null frame to the thread's one-shot handler, drops
 * null frames and re-queues no buffer.
 */
package com.htc.camera;

class CameraThread$27 implements CameraController.PreviewFrameCallback {
	final CameraThread cameraThread;

	CameraThread$27(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onPreviewFrame(byte[] frameData, CameraController camera) {
		if (frameData != null) {
			this.cameraThread.onOneShotPreviewFrameReceived(frameData);
		}
	}
}
