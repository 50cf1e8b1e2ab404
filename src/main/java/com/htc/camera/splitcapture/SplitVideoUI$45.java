/*
 * Menu click listener for a two-item retake menu. Each click first increments the retake counter,
 * then the clicked item, compared by identity, picks the first- or second-video retake.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;

class SplitVideoUI$45 implements MenuListView.MenuItemClickedListener {
	final SplitVideoUI outer;
	final MenuItem retake1st;
	final MenuItem retake2nd;

	SplitVideoUI$45(SplitVideoUI outer, MenuItem retake1st, MenuItem retake2nd) {
		this.outer = outer;
		this.retake1st = retake1st;
		this.retake2nd = retake2nd;
	}

	@Override
	public void onItemClicked(MenuListView arg0, MenuItem retakeItem, int arg2,
			int arg3) {
		// The counter rises on every click, even when the item matches neither retake entry.
		outer.m_RetakeCounter++;
		if (retakeItem == this.retake1st) {
			outer.onRetake1stVideoClicked();
		} else if (retakeItem == this.retake2nd) {
			outer.onRetake2ndVideoClicked();
		}
	}

}
