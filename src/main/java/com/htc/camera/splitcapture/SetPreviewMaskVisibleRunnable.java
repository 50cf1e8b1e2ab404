/*
 * Runnable that copies its captured flag into the UI field that controls whether the preview mask
 * is drawn.
 */
package com.htc.camera.splitcapture;

class SetPreviewMaskVisibleRunnable implements Runnable {

	final SplitPhotoUI splitPhotoUI;
	final boolean      visible     ;

	SetPreviewMaskVisibleRunnable(SplitPhotoUI splitPhotoUI, boolean visible) {
		this.splitPhotoUI = splitPhotoUI;
		this.visible      = visible     ;
	}

	@Override
	public void run() {
		this.splitPhotoUI.m_GLShowPreviewMask = this.visible;
	}

}
