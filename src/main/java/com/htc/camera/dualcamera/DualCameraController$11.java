/*
 * Finishes pending dual-camera transitions while dual camera is enabled. In a starting or
 * switching state it starts the secondary preview on the camera opposite the primary, and on
 * success it enters DualPrimaryMain or DualPrimaryFront. Switching states also call
 * endPreserveCameras after the state change. A failed start leaves the state unchanged, and other
 * states are ignored.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraType;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$11 implements EventHandler<EventArgs> {
	
	DualCameraController$11(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onEventReceived(Event<EventArgs> sender, Object sender_proxy, EventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			switch(this.controller.m_State) {
			case DualPrimaryMainStarting:
				if(this.controller.startSecondaryPreview(CameraType.Front)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMain);
				}
				break;
				
			case DualPrimaryFrontToMainSwitching:
				if(this.controller.startSecondaryPreview(CameraType.Front)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMain);
					// This runs only after a successful preview start and state change, so
					// endPreserveCameras is not reached when the start fails.
					this.controller.endPreserveCameras();
				}
				break;
				
			case DualPrimaryFrontStarting:
				if(this.controller.startSecondaryPreview(CameraType.Main)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFront);
				}
				break;
				
			case DualPrimaryMainToFrontSwitching:
				if(this.controller.startSecondaryPreview(CameraType.Main)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFront);
					this.controller.endPreserveCameras();
				}
				break;
			
			default:
				break;
			}
		}
	}
	
	
	final DualCameraController controller;
}
