/*
 * Retake action given to the common action screen. When run, it calls the UI's long-press handler
 * for panel 0, but only while the capture state is Reviewing.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.splitcapture.ISplitPhotoController.SplitPhotoState;

class RetakeActionRunnable implements Runnable {

	final UIStateChangedListener listener;

	RetakeActionRunnable(UIStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		SplitPhotoState captureState;
		captureState = listener.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE);

		if (captureState == SplitPhotoState.Reviewing) {
			listener.splitPhotoUI.onPanelLongPressed(0);
		}
	}
}
