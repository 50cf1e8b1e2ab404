/*
 * Passes each touch on a menu item to both switch-camera UIs of the given UI, sliding first, then
 * carousel.
 */
package com.htc.camera.mainbar;

import android.view.MotionEvent;

import com.htc.camera.widget.ExpandableMenu;
import com.htc.camera.widget.ExpandableMenuItem;

class MenuItemTouchListener implements ExpandableMenu.ItemTouchListener {
	
	MenuItemTouchListener(final ExpandableMenuUI ui) {
		
		this.ui = ui;
	}
	
	@Override
	public void onTouch(final ExpandableMenuItem item, final MotionEvent event) {
		
		// Each target is checked separately because either may be unset, and the touched item is
		// ignored.
		if (null != this.ui.m_SwitchCameraSlidingUI) {
			this.ui.m_SwitchCameraSlidingUI.notifyTouchEvent(event);
		}
		if (null != ui.m_SwitchCameraCarouselUI) {
			ui.m_SwitchCameraCarouselUI.notifyTouchEvent(event);
		}
	}

	private final ExpandableMenuUI ui;
}
