/*
 * Long-click listener for the review view that returns false on every long click. It leaves the
 * long click unconsumed so the view's own handling continues, and reads no state from the owner.
 */
package com.htc.camera.splitcapture;

import android.view.View;

class ReviewLongClickListener implements View.OnLongClickListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public ReviewLongClickListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public boolean onLongClick(View v) {
		return false;
	}
}
