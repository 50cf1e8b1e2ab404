/*
 * Trigger that fires when the watched property enters the given state while split capture is
 * active. It records the capture state held at that moment and sends message 10007 to the owner's
 * controller. If a clip was being captured, it shows a processing dialog first.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class ActivityPausingTrigger extends Trigger {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public ActivityPausingTrigger(SplitVideoUI owner, Property p, Object state) {
		super(p, state, false);
		this.owner = owner;
		// Called only after owner is assigned, so if it leads to an onEnter for the starting
		// value, that onEnter sees a set owner.
		checkInitialValue();
	}
	
	//==================================================
	// Trigger overrides
	//==================================================
	@Override protected void onEnter() {
		if (owner.isSplitCaptureActive.getValue()) {
			LOG.V(owner.TAG, "Activity is pausing. Reset states");
			
			// The dialog is shown only for the four capturing states: first, second, and their
			// re-capture forms. The ready, captured and review states skip it.
			if(owner.captureState.getValue() == SplitVideoCaptureState.CAPTURING_1ST || owner.captureState.getValue() == SplitVideoCaptureState.CAPTURING_2ND ||
				owner.captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_1ST || owner.captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_2ND)
			{
				owner.showProcessingDialog();
			}
			
			// Stored before the message is sent, so the saved value is the state at the moment of
			// pausing.
			owner.m_StateBeforePausing = owner.captureState.getValue();
			owner.sendMessage(owner.m_Controller, 10007);
		}
	}
}
