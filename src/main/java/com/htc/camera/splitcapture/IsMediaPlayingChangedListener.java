/*
 * Passes Boolean property changes to the owner's onIsMediaPlayingPropertyChanged while split
 * capture is active, and drops them otherwise. CommonActionScreenClickListener also reads
 * m_IsMediaPlaying to decide whether a click during review toggles the common action screen.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Processes isMediaPlaying property changed event.
 */
class IsMediaPlayingChangedListener implements PropertyChangedListener<Boolean> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public IsMediaPlayingChangedListener(SplitVideoUI owner) {
		this.owner = owner;
	}

	//==================================================
	// Interface methods
	//==================================================
	@Override public void onPropertyChanged(Property<Boolean> p, PropertyChangedEventArgs<Boolean> args) {
		// The active flag is checked at delivery time, so a change made while split capture is off
		// never reaches the owner.
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onIsMediaPlayingPropertyChanged(p, args);
		}
	}
}
