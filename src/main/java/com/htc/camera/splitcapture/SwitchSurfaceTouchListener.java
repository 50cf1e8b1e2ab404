/*
 * Passes each touch to the owner's m_SwitchPreviewSurfaceLocationGestureDetector and returns
 * whether the detector handled it. PreviewSurfaceTouchListener uses the same detector, so touches
 * from both views feed one gesture state.
 */
package com.htc.camera.splitcapture;

import android.view.MotionEvent;
import android.view.View;

class SwitchSurfaceTouchListener implements View.OnTouchListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public SwitchSurfaceTouchListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
    @Override public boolean onTouch(View v, MotionEvent event) {
    	return owner.m_SwitchPreviewSurfaceLocationGestureDetector.onTouchEvent(event);
    }
	
}
