/*
 * Forwards RecordingState changes to the owner's onRecordingStateChanged while split capture is
 * active. Recording state also gates CaptureViewClickListener, which accepts taps during capturing
 * or re-capturing only when the state is Ready.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class RecordingStateListener implements PropertyChangedListener<RecordingState> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public RecordingStateListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onPropertyChanged(Property<RecordingState> p, PropertyChangedEventArgs<RecordingState> args) {
		// Changes made while inactive are dropped. CaptureViewClickListener reads recordingState
		// directly, so its checks do not depend on this forwarding.
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onRecordingStateChanged(p, args);
		}
	}
}
