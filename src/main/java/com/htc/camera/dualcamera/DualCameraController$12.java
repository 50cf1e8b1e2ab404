/*
 * Begins stopping the dual preview while dual camera is enabled, moving a steady dual state to its
 * stopping state.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$12 implements EventHandler<EventArgs> {
	
	DualCameraController$12(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onEventReceived(Event<EventArgs> sender, Object sender_proxy, EventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			switch(this.controller.m_State) {
			case DualPrimaryFront:
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontStopping);
				break;
				
			// With Main as primary, the secondary preview is stopped here at once. With Front as
			// primary, it is stopped later in DualCameraController$13 on reaching
			// DualPrimaryFrontStopping.
			case DualPrimaryMain:
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainStopping);
				this.controller.stopSecondaryPreview();
				break;
			
			default:
				break;
			}
		}
	}
	
	
	final DualCameraController controller;
}
