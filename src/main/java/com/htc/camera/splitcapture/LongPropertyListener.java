/*
 * Listener for Long property changes tied to a SplitVideoUI owner. onPropertyChanged reads neither
 * the property nor its arguments and changes nothing, so registering it has no effect on
 * split-capture state.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class LongPropertyListener implements PropertyChangedListener<Long> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public LongPropertyListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onPropertyChanged(Property<Long> p, PropertyChangedEventArgs<Long> args) {
	}
}
