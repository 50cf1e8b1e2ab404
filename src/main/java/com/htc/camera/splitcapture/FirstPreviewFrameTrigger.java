/*
 * Trigger that calls the owner's onFirstPreviewFrameReceived when the watched property enters the
 * given state. It does so only if split capture is active at that moment; otherwise the entry is
 * ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class FirstPreviewFrameTrigger extends Trigger {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public FirstPreviewFrameTrigger(SplitVideoUI owner, Property p, Object state) {
		super(p, state, false);
		this.owner = owner;
		// Called after owner is assigned, so an onEnter raised for the starting value can use it.
		checkInitialValue();
	}
	
	//==================================================
	// Trigger overrides
	//==================================================
	@Override protected void onEnter() {
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onFirstPreviewFrameReceived();
		}
	}
	
}
