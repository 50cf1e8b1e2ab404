/*
 * Menu item that draws itself with a custom layout holding one text view that shows its title. It
 * reuses a passed-in row view when that view was built by this class.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;

public class TextMenuItem extends MenuItem {
	
	protected static class ItemViewInfo {
		
		public TextView textView;
	}
	
	public TextMenuItem(HTCCamera activity, int titleId) {
		super(activity, titleId, 0);
	}

	@Override
	public boolean isCustomView() {
		return true;
	}
	
	@Override
	protected View getViewOverride(Context context, LayoutInflater inflater, int position, View convertView) {
		ItemViewInfo info = null;
		if (convertView != null) {
			Object tag = convertView.getTag();
			// A recycled view tagged with some other holder came from a different item type, so it
			// is dropped and a fresh view is inflated in its place.
			if (tag instanceof ItemViewInfo)
				info = (ItemViewInfo)tag;
			else
				convertView = null;
		}
		// ############ inflate item view ############
		// create new
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.settings_menu_text_item, null);
			info = new ItemViewInfo();
			info.textView = (TextView)convertView.findViewById(R.id.settings_menu_text_item_text);
			convertView.setTag(info);
		}
		// show the view
		info.textView.setVisibility(View.VISIBLE);
		setBackgroundForView(convertView, position);
		// set title
		setText(info.textView, getTitle());
		return convertView;
	}
	
}
