/*
 * Receives the media-recorder parameter setup event. It forwards sender, receiver and args
 * unchanged to the controller's onPreparingParamsBeforeRecording, but only while
 * isSplitCaptureActive is true. Otherwise the event is ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.MediaRecorderParamsSetupEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class MediaRecorderParamsSetupHandler implements EventHandler<MediaRecorderParamsSetupEventArgs> {

	private final SplitVideoController controller;

	MediaRecorderParamsSetupHandler(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onEventReceived(final Event<MediaRecorderParamsSetupEventArgs> sender, Object receiver, MediaRecorderParamsSetupEventArgs args) {
		if (controller.isSplitCaptureActive.getValue()) {
			controller.onPreparingParamsBeforeRecording(sender, receiver, args);
		}
	}
}
