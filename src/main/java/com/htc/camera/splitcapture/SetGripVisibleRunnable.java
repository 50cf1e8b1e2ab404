/*
 * Runnable that copies its captured flag into the UI field that controls whether the grip UI is
 * drawn.
 */
package com.htc.camera.splitcapture;

class SetGripVisibleRunnable implements Runnable {

	final SplitPhotoUI splitPhotoUI;
	final boolean      visible     ;

	SetGripVisibleRunnable(SplitPhotoUI splitPhotoUI, boolean visible) {
		this.splitPhotoUI = splitPhotoUI;
		this.visible      = visible     ;
	}

	@Override
	public void run() {
		this.splitPhotoUI.m_GLShowGripUI = this.visible;
	}

}
