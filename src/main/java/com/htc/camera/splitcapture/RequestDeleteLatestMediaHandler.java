/*
 * Answers the request-to-delete-latest-media event while split capture is active. If
 * m_IsDeleteFinal is set, it marks the event handled and clears the flag. As a result, one request
 * is claimed each time the flag is set. Otherwise the event is left unhandled.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.SingleHandlerEventArgs;

class RequestDeleteLatestMediaHandler implements EventHandler<SingleHandlerEventArgs> {

	private final SplitVideoController controller;

	RequestDeleteLatestMediaHandler(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onEventReceived(final Event<SingleHandlerEventArgs> sender, Object receiver, SingleHandlerEventArgs args) {
		if (controller.isSplitCaptureActive.getValue()) {
			LOG.V(controller.TAG, "requestDeleteLatestMediaEvent received!!");
			if (controller.m_IsDeleteFinal) {
				args.setHandled();
				controller.m_IsDeleteFinal = false;
			}
		}
	}
}
