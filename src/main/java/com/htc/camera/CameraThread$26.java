/*
 * Preview frame callback that passes each non-null frame to the thread, and re-queues the buffer
 * with the camera only when the thread says the frame was processed.
 */
package com.htc.camera;

class CameraThread$26 implements CameraController.PreviewFrameCallback {
	final CameraThread cameraThread;

	CameraThread$26(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onPreviewFrame(byte[] frameData, CameraController camera) {
		if (frameData != null) {
			boolean isProcessed = this.cameraThread.onPreviewFrameRetrieved(frameData);
			// A frame that was not processed is not returned to the camera by this callback.
			if (isProcessed) {
				camera.addCallbackBuffer(frameData);
			}
		}
	}
}
