package com.htc.camera.splitcapture;

/**
 * Queues a recompute of the grip rectangle bounds.
 */
class UpdateGripRectangleRunnable implements Runnable {

	final SplitPhotoUI splitPhotoUI;

	UpdateGripRectangleRunnable(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void run() {
		this.splitPhotoUI.updateGripRectangleBounds();
	}
}
