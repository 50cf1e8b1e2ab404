/*
 * Event handler that acts only while split capture is active and the second clip is being captured
 * or recaptured. It disables the capture bar, marks the event handled and hides any preview grid,
 * storing each returned handle on the outer object.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class SplitVideoUI$36 implements EventHandler<EventArgs> {
	final SplitVideoUI outer;

	SplitVideoUI$36(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void onEventReceived(Object arg0, EventKey<EventArgs> arg1,
			EventArgs arg2) {
		if (outer.isSplitCaptureActive.getValue().booleanValue()) {
			switch (outer.captureState.getValue()) {
			case CAPTURING_2ND:
			case RE_CAPTURING_2ND:
				outer.m_DisableCaptureBarHandle = outer.m_CaptureBar
						.disableCaptureBar(0);
				arg2.setHandled();
				if (outer.m_CameraPreviewGrid != null) {
					outer.m_HidePreviewGridHandle = outer.m_CameraPreviewGrid
							.setVisibility(false, 0);
				}
				// The STARTING state is set through the viewfinder's rendering queue, not directly
				// here.
				outer.m_Viewfinder.queueRenderingEvent(new SplitVideoUI$36$1(this));
				break;
			// In other states, or with split capture inactive, the event stays unhandled.
			default:
				break;
			}
		}
	}

}
