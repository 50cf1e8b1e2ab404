/*
 * Event handler for camera mode changes, each carrying one CameraMode value, bound to a
 * SplitVideoUI owner. On receiving an event it reads neither the event, the key nor the arguments,
 * and changes no state of the owner.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraMode;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class CameraModeEventHandler implements EventHandler<OneValueEventArgs<CameraMode>> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public CameraModeEventHandler(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onEventReceived(Event<OneValueEventArgs<CameraMode>> event, Object key, OneValueEventArgs<CameraMode> args) {
	}
}
