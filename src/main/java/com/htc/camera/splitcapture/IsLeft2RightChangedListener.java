/*
 * Passes changes of a Boolean property to the owner's onIsLeft2RightPropertyChanged, but only
 * while split capture is active. isLeft2Right decides which split view counts as the first-clip
 * side, as CaptureViewClickListener and ViewfinderComponentHandler use it.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class IsLeft2RightChangedListener implements PropertyChangedListener<Boolean> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public IsLeft2RightChangedListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onPropertyChanged(Property<Boolean> p, PropertyChangedEventArgs<Boolean> args) {
		// Changes made while split capture is off are dropped, not stored for later.
		if(owner.isSplitCaptureActive.getValue()) {
			owner.onIsLeft2RightPropertyChanged(p, args);
		}
	}
}
