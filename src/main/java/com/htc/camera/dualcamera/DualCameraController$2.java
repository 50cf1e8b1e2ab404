/*
 * Timer callback for a capture timeout. While m_CaptureHandle is set, it reports a common callback
 * timeout labelled "Dual JPEG", sends message 10009 to m_UI and then completes the capture.
 * Otherwise it does nothing.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.Handle;
import com.htc.camera.debug.TimerControllerBase;

class DualCameraController$2 implements TimerControllerBase.TimerCallback {
	
	DualCameraController$2(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onTimeout(Handle timer_handle, String name, long tag, long elapsedTime, Object state) {
		if(this.controller.m_CaptureHandle != null) {
			// Handle common callback timeout
			this.controller.getCameraThread().handleCommonCallbackTimeout("Dual JPEG");
			this.controller.sendMessage(this.controller.m_UI, 10009);
			this.controller.completeCapture();
		}
	}
	
	
	final DualCameraController controller;
}
