/*
 * Menu click listener built with one retake item; a click on that item, matched by identity, calls
 * onRetake1stVideoClicked. Any other item is ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;

class SplitVideoUI$44 implements MenuListView.MenuItemClickedListener {
	final SplitVideoUI outer;
	final MenuItem retake1st;

	SplitVideoUI$44(SplitVideoUI outer, MenuItem retake1st) {
		this.outer = outer;
		this.retake1st = retake1st;
	}

	@Override
	public void onItemClicked(MenuListView arg0, MenuItem item, int arg2,
			int arg3) {
		if (item == this.retake1st) {
			outer.onRetake1stVideoClicked();
		}
	}

}
