/*
 * Runnable that asks the split photo UI to recompute the preview mask model vertices when it runs.
 */
package com.htc.camera.splitcapture;

class UpdatePreviewMaskRunnable implements Runnable {

	final SplitPhotoUI splitPhotoUI;

	UpdatePreviewMaskRunnable(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void run() {
		this.splitPhotoUI.updatePreviewMaskModelVertices();
	}
}
