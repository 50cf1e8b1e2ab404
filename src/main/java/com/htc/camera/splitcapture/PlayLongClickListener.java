/*
 * Long-click listener for a play control of the owner. It returns false on every long click, so
 * the long click is left unconsumed and the view system goes on with its normal handling.
 */
package com.htc.camera.splitcapture;

import android.view.View;

class PlayLongClickListener implements View.OnLongClickListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public PlayLongClickListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public boolean onLongClick(View v) {
		return false; // long click is not consumed
	}
}
