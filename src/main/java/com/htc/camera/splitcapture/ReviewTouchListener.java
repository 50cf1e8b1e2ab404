/*
 * Routes touches on the review view to m_SwitchReviewLocationGestureDetector, except ACTION_UP. On
 * each ACTION_UP the current toast handle moves to m_PreviousToastHandle and m_ToastHandle is
 * cleared. Because ReviewScrollGestureListener shows its swipe warning only while m_ToastHandle is
 * null, the warning can appear again on the next gesture.
 */
package com.htc.camera.splitcapture;

import android.view.MotionEvent;
import android.view.View;

class ReviewTouchListener implements View.OnTouchListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public ReviewTouchListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
    @Override public boolean onTouch(View v, MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		owner.m_PreviousToastHandle = owner.m_ToastHandle;
    		owner.m_ToastHandle = null;
    		// ACTION_UP is never passed to the detector and is always reported as unconsumed.
    		return false;
    	}
    	
    	return owner.m_SwitchReviewLocationGestureDetector.onTouchEvent(event);
    }
	
}
