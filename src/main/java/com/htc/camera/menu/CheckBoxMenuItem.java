/*
 * Menu row drawn with its own layout, showing a check box for the item's checked state beside a
 * two-line title and summary. Rows are recycled through an ItemViewInfo holder kept in the view's
 * tag, and clicking the row flips the checked state.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.useragree.R;

public class CheckBoxMenuItem extends MenuItem
{
	public CheckBoxMenuItem(HTCCamera camera, int titleId, int summaryId)
	{
		super(camera, titleId, summaryId);
	}
	
	protected static class ItemViewInfo
	{
		public HtcRadioButton leftRadioButton;
		public HtcListItem2LineText textViews;
		public HtcCheckBox checkBox;
	}
	
	@Override
	protected View getViewOverride(Context context, LayoutInflater inflater, int position, View convertView)
	{
		View view = null;
		ItemViewInfo itemViewInfo;
		// A fresh view is inflated and its child views are looked up once and cached in the tag. A
		// recycled convertView reuses that holder, so it must have been built by this method.
		if(convertView == null)
		{
			view = inflater.inflate(com.htc.camera.R.layout.menu_checbox_item, null);

			itemViewInfo = new ItemViewInfo();
			((HtcListItem)view.findViewById(com.htc.camera.R.id.menu_list_item)).setLastComponentAlign(true);
			itemViewInfo.leftRadioButton = (HtcRadioButton)view.findViewById(com.htc.camera.R.id.radiobtn);
			itemViewInfo.textViews = (HtcListItem2LineText)view.findViewById(com.htc.camera.R.id.simple_checkbox_text);
			itemViewInfo.checkBox = (HtcCheckBox)view.findViewById(com.htc.camera.R.id.simple_checkbox);
			view.setTag(itemViewInfo);
		}
		else
		{
			view = convertView;
			itemViewInfo = (ItemViewInfo)view.getTag();
		}

		if(itemViewInfo.checkBox != null)
		{
			itemViewInfo.checkBox.setVisibility(View.VISIBLE);
			itemViewInfo.checkBox.setChecked(this.isChecked());
			// The box itself is not clickable, so taps reach the row and toggle the state through
			// onClicked.
			itemViewInfo.checkBox.setClickable(false);
		}
		
		itemViewInfo.textViews.setPrimaryTextStyle(R.style.list_primary_m);
		itemViewInfo.textViews.setSecondaryTextStyle(R.style.list_secondary_m);
		
		setText(itemViewInfo.textViews, this.getTitle(), this.getSummary());

		setBackgroundForView(view, position);
		setEnabled(view, isEnabled());
		// Rows after the first two positions are indented; this step casts the root view to
		// HtcListItem.
		if(position > 1)
		{
			((HtcListItem)view).setLeftIndent(true);
		}
		return view;
	}

	@Override
	protected boolean onClicked()
	{
		setChecked(!isChecked());
		return false;
	}
	
	@Override
	public boolean isCustomView() {
		return true;
	}
}
