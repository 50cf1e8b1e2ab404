/*
 * Hands every touch on the preview surface to the owner's
 * m_SwitchPreviewSurfaceLocationGestureDetector and returns that detector's result. A touch is
 * consumed only when the detector reports it handled. SwitchSurfaceTouchListener feeds the same
 * detector in the same way.
 */
package com.htc.camera.splitcapture;

import android.view.MotionEvent;
import android.view.View;

class PreviewSurfaceTouchListener implements View.OnTouchListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public PreviewSurfaceTouchListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
    @Override public boolean onTouch(View v, MotionEvent event) {
    	return owner.m_SwitchPreviewSurfaceLocationGestureDetector.onTouchEvent(event);
    }
	
}
