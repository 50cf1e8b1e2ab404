package com.htc.camera;

class CameraThread$10 implements CameraController.PictureCallback {
	final CameraThread this$0;

	CameraThread$10(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onPictureTaken(byte[] data, CameraController camera) {
		LOG.V("CameraThread", "mRawCallback:", data);
		// Only the buffer held in mRawData is expected here; any other buffer is logged as unknown
		// and otherwise ignored.
		if (this.this$0.mRawData != data) {
			LOG.E("CameraThread", "onPictureTaken() - Unknown RAW data buffer");
		}
	}
}
