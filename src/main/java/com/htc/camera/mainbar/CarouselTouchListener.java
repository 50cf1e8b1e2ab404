/*
 * Passes each touch on a view to the carousel held by the given UI, if one is set.
 */
package com.htc.camera.mainbar;

import android.view.MotionEvent;
import android.view.View;

class CarouselTouchListener implements View.OnTouchListener {

	CarouselTouchListener(final ExpandableMenuUI ui) {
		
		this.ui = ui;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		
		if (null != this.ui.m_SwitchCameraCarouselUI) {
			this.ui.m_SwitchCameraCarouselUI.notifyTouchEvent(event);
		}
	    // False leaves the event unconsumed, so the view's normal handling still runs.
	    return false;
	}
	
	private final ExpandableMenuUI ui;
}
