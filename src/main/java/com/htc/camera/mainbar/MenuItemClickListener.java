/*
 * Routes a click on an expandable menu item to the bar item stored in its tag.
 */
package com.htc.camera.mainbar;

import com.htc.camera.LOG;
import com.htc.camera.widget.ExpandableMenu;
import com.htc.camera.widget.ExpandableMenuItem;

class MenuItemClickListener implements ExpandableMenu.ItemClickListener {

	MenuItemClickListener(final ExpandableMenuUI ui) {
		
		this.ui = ui;
	}
	
	@Override
	public void onClick(final ExpandableMenuItem item) {
		LOG.V(this.ui.TAG, "onClick() - " + item.getTag().getClass().getName().toString());
		// Each item's tag must be a non-null MainBarItem, or the logging above or this cast
		// throws.
		MainBarItem barItem = (MainBarItem) item.getTag();
		barItem.notifyItemClicked();
	}
	
	private final ExpandableMenuUI ui;
}
