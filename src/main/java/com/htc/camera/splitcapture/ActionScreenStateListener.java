/*
 * Forwards changes of a UIState property to the owner's onActionScreenStateChanged, but only while
 * the owner's isSplitCaptureActive is true.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ActionScreenStateListener implements PropertyChangedListener<UIState> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public ActionScreenStateListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onPropertyChanged(Property<UIState> p, PropertyChangedEventArgs<UIState> args) {
		// The flag is read on each change, so a change that arrives while split capture is off is
		// dropped, not queued, and is not replayed when the mode turns on later.
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onActionScreenStateChanged(p, args);
		}
	}
}
