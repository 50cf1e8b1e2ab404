/*
 * Gesture listener whose onScroll returns false in every case, so scrolls are never consumed by
 * it. All other gestures keep the default SimpleOnGestureListener behaviour. The owner is used
 * only to read the activity's isCaptureUIBlocked flag.
 */
package com.htc.camera.splitcapture;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureNoOpScrollListener extends GestureDetector.SimpleOnGestureListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public GestureNoOpScrollListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Method methods
	//==================================================
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(owner.getCameraActivity().isCaptureUIBlocked.getValue()) return false;

		return false;
	}
}
