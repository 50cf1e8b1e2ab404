/*
 * Finishes stopping the dual preview while dual camera is enabled. DualPrimaryFrontStopping first
 * stops the secondary preview and then becomes DualPrimaryFrontStopped. DualPrimaryMainStopping
 * only changes state, because DualCameraController$12 already stopped that preview on entering it.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$13 implements EventHandler<EventArgs> {
	
	DualCameraController$13(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onEventReceived(Event<EventArgs> sender, Object sender_proxy, EventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			switch(this.controller.m_State) {
			case DualPrimaryFrontStopping:
				this.controller.stopSecondaryPreview();
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontStopped);
				break;
				
			case DualPrimaryMainStopping:
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainStopped);
				break;
			
			default:
				break;
			}
		}
	}
	
	
	final DualCameraController controller;
}
