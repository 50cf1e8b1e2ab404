/*
 * Raw picture callback that only logs, and checks that the buffer the camera delivers is the array
 * the thread holds in mRawData.
 */
package com.htc.camera;

class CameraThread$10 implements CameraController.PictureCallback {
	final CameraThread cameraThread;

	CameraThread$10(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onPictureTaken(byte[] data, CameraController camera) {
		LOG.V("CameraThread", "mRawCallback:", data);
		// The comparison is by identity, not content, and a different array is logged as an error
		// and otherwise ignored.
		if (this.cameraThread.mRawData != data) {
			LOG.E("CameraThread", "onPictureTaken() - Unknown RAW data buffer");
		}
	}
}
