/*
 * Trigger that fires when the watched property enters the given state while split capture is
 * active. It resets the owner with resetState(false, false) and closes the preview source-rect
 * handle.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class SplitCaptureResetTrigger extends Trigger {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public SplitCaptureResetTrigger(SplitVideoUI owner, Property p, Object state) {
		super(p, state, false);
		this.owner = owner;
		checkInitialValue();
	}
	
	//==================================================
	// Trigger overrides
	//==================================================
	@Override protected void onEnter() {
		if (owner.isSplitCaptureActive.getValue()) {
			owner.resetState(false, false);
			// The value returned by closeHandle replaces the reference. ViewfinderComponentHandler
			// builds a new source rect only when this reference is not a valid handle.
			owner.m_PreviewSourceRectHandleRef = owner.m_PreviewSourceRectHandleRef.closeHandle();
			if(owner.captureState.getValue() == SplitVideoCaptureState.REVIEW)
			{
			}
		}
	}
}
