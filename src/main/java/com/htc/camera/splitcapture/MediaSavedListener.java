/*
 * Listens for media-save events and, while split capture is active, only writes a verbose log
 * entry. It reads no event arguments and changes no state. It implements the base package's
 * EventHandler, whose callback receives an EventKey.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.io.MediaSaveEventArgs;

class MediaSavedListener implements EventHandler<MediaSaveEventArgs> {

	private final SplitVideoController controller;

	MediaSavedListener(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onEventReceived(Object sender, final EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args) {
		if (controller.isSplitCaptureActive.getValue()) {
			LOG.V(controller.TAG, "MediaSaved");
		}
	}
}
