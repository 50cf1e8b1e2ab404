/*
 * Intercepts thumbnail button clicks during split capture. While a swipe or next-image processing
 * is in progress, it marks the click as handled.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.splitcapture.ISplitPhotoController.SplitPhotoState;
import com.htc.camera.ui.ThumbnailImageEventArgs;

class ThumbnailButtonClickedHandler implements EventHandler<ThumbnailImageEventArgs> {

	final ThumbnailButtonGetCallback callback;

	ThumbnailButtonClickedHandler(ThumbnailButtonGetCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onEventReceived(Object sender, EventKey<ThumbnailImageEventArgs> key, ThumbnailImageEventArgs e) {
		if (callback.splitPhotoUI.isSplitCaptureActive.getValue()) {
			SplitPhotoState splitCaptureState = callback.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE);

			// Only Swiping, WaitingNextSwiping and NextImageProcessing consume the click. Any
			// other state, or split capture being inactive, leaves the event unhandled.
			switch (splitCaptureState) {
			case Swiping:
			case WaitingNextSwiping:
			case NextImageProcessing:
				e.setHandled();
				break;
			default:
				break;
			}
		}
	}
}
