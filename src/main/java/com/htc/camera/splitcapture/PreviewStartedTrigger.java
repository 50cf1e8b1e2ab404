/*
 * Trigger that calls the owner's onPreviewStarted when the watched property enters the given
 * state, but only while split capture is active. Entries while it is inactive are ignored and are
 * not repeated later.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class PreviewStartedTrigger extends Trigger {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public PreviewStartedTrigger(SplitVideoUI owner, Property p, Object state) {
		super(p, state, false);
		this.owner = owner;
		// Runs after owner is assigned, so an onEnter for the starting value has an owner.
		checkInitialValue();
	}
	
	//==================================================
	// Trigger overrides
	//==================================================
	@Override protected void onEnter() {
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onPreviewStarted();
		}
	}
}
