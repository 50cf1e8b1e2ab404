/*
 * Forwards thumbnail-created events to the controller's onVideoThumbnailCreated with the original
 * sender, receiver and args. It does so only when m_UI is non-null and split capture is active.
 * Otherwise the event is dropped.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ThumbnailEventArgs;

class VideoThumbnailHandler implements EventHandler<ThumbnailEventArgs> {
	private final SplitVideoController controller;

	VideoThumbnailHandler(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onEventReceived(final Event<ThumbnailEventArgs> sender, Object receiver, ThumbnailEventArgs args) {
		if (controller.m_UI != null && controller.isSplitCaptureActive.getValue()) {
			controller.onVideoThumbnailCreated(sender, receiver, args);
		}
	}
}
