/*
 * Advances the dual-camera state machine each time its event fires, but only while
 * isDualCameraEnabled is true. In an opening state it starts the secondary preview on the opposite
 * camera and enters the steady dual state only if that start succeeds. In a single-to-dual state
 * it opens the other camera. In a taking-picture or stopped state it moves to the matching
 * starting state. All other states are ignored.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraType;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DualCameraController$10 implements EventHandler<EventArgs> {
	
	DualCameraController$10(final DualCameraController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onEventReceived(Event<EventArgs> sender, Object sender_proxy, EventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			switch(this.controller.m_State) {
			case DualPrimaryFrontOpening:
				// If startSecondaryPreview returns false the state stays DualPrimaryFrontOpening,
				// so a later firing of this event tries again.
				if(this.controller.startSecondaryPreview(CameraType.Main)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFront);
				}
				break;
				
			case MainToDual:
				this.controller.openSecondaryCamera(CameraType.Front);
				break;
				
			case DualPrimaryMainOpening:
				if(this.controller.startSecondaryPreview(CameraType.Front)) {
					this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMain);
				}
				break;
				
			case FrontToDual:
				this.controller.openSecondaryCamera(CameraType.Main);
				break;
				
			// TakingPicture and Stopped both lead to DualPrimaryMainStarting, the state in which
			// DualCameraController$11 starts the secondary preview.
			case DualPrimaryMainTakingPicture:
			case DualPrimaryMainStopped:
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryMainStarting);
				break;
				
			case DualPrimaryFrontTakingPicture:
			case DualPrimaryFrontStopped:
				this.controller.changeStateTo(DualCameraController.DualCameraState.DualPrimaryFrontStarting);
				break;
			
			default:
				break;
			}
		}
	}
	
	
	final DualCameraController controller;
}
