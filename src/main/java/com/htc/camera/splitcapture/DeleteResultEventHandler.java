/*
 * Sets the owner's m_IsDeleteResult flag to true on each delete-result event, without reading the
 * event, its key or its arguments. This handler only ever sets the flag and never clears it, so
 * clearing has to happen elsewhere in the owner.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class DeleteResultEventHandler implements EventHandler<EventArgs> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public DeleteResultEventHandler(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onEventReceived(Event<EventArgs> event, Object key, EventArgs args) {
		owner.m_IsDeleteResult = true;
	}
}
