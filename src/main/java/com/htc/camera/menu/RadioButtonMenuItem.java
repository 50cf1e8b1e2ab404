/*
 * Renders a menu entry as a single-choice list row, with the title and summary in a two-line text
 * block and a right-hand radio button that mirrors the item's checked state. getViewOverride
 * inflates the row only when no convertView is given and stores its child widgets in an
 * ItemViewInfo set as the view tag. A recycled row reads those widgets back from the tag. On every
 * call it then refreshes check state, text styles, background and indent.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.useragree.R;

public class RadioButtonMenuItem extends MenuItem {

    /**
     * Holds the row's child views in the view tag, so a recycled row skips the findViewById
     * lookups.
     */
    protected static class ItemViewInfo {
        public HtcListItem2LineText textViews;
        public HtcRadioButton leftRadioButton;
        public HtcRadioButton rightRadioButton;
    }

    public RadioButtonMenuItem(HTCCamera context) {
        super(context);
    }

    public RadioButtonMenuItem(HTCCamera context, int titleResId) {
        super(context, titleResId, 0);
    }

    public RadioButtonMenuItem(HTCCamera context, String title) {
        super(context, title, 0);
    }


    @Override
    protected View getViewOverride(Context context, LayoutInflater inflater, int indentLevel, View convertView) {
        View view;
        ItemViewInfo tag;
        // Any convertView passed in must have been built by this branch, because the else path
        // casts its tag straight to ItemViewInfo.
        if (convertView == null) {
            view = inflater.inflate(R.layout.dialog_item_single_choice_layout_c32v, null);
            tag = new ItemViewInfo();
            HtcListItem htcListItem = (HtcListItem) view.findViewById(R.id.dialog_item_single_choice_layout_c32v_list_page);
            htcListItem.setLastComponentAlign(true);
            tag.leftRadioButton = (HtcRadioButton) view.findViewById(R.id.dialog_item_single_choice_left_radio);
            tag.textViews = (HtcListItem2LineText) view.findViewById(R.id.dialog_item_single_choice_list_item_two_line);
            tag.rightRadioButton = (HtcRadioButton) view.findViewById(R.id.dialog_item_single_choice_radio);

            view.setTag(tag);
        } else {
            view = convertView;
            tag = (ItemViewInfo) view.getTag();
        }

        if (tag.rightRadioButton != null) {
            tag.rightRadioButton.setVisibility(View.VISIBLE);
            tag.rightRadioButton.setChecked(isChecked());
            // The button is not clickable, so taps go to the row instead of toggling the button by
            // themselves; the check mark only follows isChecked().
            tag.rightRadioButton.setClickable(false);
        }

        tag.textViews.setPrimaryTextStyle(R.style.list_primary_m);
        tag.textViews.setSecondaryTextStyle(R.style.list_secondary_m);
        setText(tag.textViews, getTitle(), getSummary());

       
        setBackgroundForView(view,indentLevel);

        // Rows deeper than level 1 get a left indent; the cast relies on the inflated root being
        // an HtcListItem.
        if (indentLevel > 1) {
            HtcListItem item = (HtcListItem) view;
            item.setLeftIndent(true);
        }
        
        return view;
    }

    @Override
    public boolean isCustomView() { return true; }
}
