/*
 * While dual camera is enabled, sets the preview FPS range of the controller being configured to
 * 7500 and 23000, then flags the change through notifyParameterChanged.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class DualCameraController$15 implements EventHandler<CameraParamsSetupEventArgs> {
	
	DualCameraController$15(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onEventReceived(Event<CameraParamsSetupEventArgs> sender, Object sender_proxy, CameraParamsSetupEventArgs args) {
		// When dual camera is disabled, neither the range nor the change notification is touched.
		if(this.controller.isDualCameraEnabled.getValue()) {
			// Set preview frame rate range
			args.cameraController.setPreviewFpsRange(7500, 23000);
			
			// Notify parameters changed
			args.notifyParameterChanged();
		}
	}
	
	
	final DualCameraController controller;
}
