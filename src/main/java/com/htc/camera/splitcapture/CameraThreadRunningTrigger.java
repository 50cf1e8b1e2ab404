/*
 * Trigger that calls the owner's onCameraThreadRunning when the watched property enters the given
 * state. Unlike the other triggers in this package, it does not check isSplitCaptureActive, so the
 * call happens whether or not split capture is on.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class CameraThreadRunningTrigger extends Trigger {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public CameraThreadRunningTrigger(SplitVideoUI owner, Property p, Object state) {
		super(p, state, false);
		this.owner = owner;
		// Runs after owner is set, so an onEnter caused by the starting value can reach the owner.
		checkInitialValue();
	}
	
	//==================================================
	// Trigger overrides
	//==================================================
	@Override protected void onEnter() {
		owner.onCameraThreadRunning();
	}
}
