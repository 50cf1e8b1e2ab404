/*
 * Non-interactive section header row. getViewOverride creates an HtcListItemSeparator on first use
 * and makes it swallow all touches. On every call it sets the header text from the resource id
 * given at construction.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.htc.camera.HTCCamera;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class SeparatorMenuItem extends MenuItem {
    
    private int m_stringResId;
    
    public SeparatorMenuItem(HTCCamera context, int stringResId) {
        super(context);
        m_stringResId = stringResId;
    }

    @Override
    protected View getViewOverride(Context context, LayoutInflater inflater, int indentLevel, View convertView) {
        View view;
        if (convertView == null) {
            // Separator
            HtcListItemSeparator separator = new HtcListItemSeparator(context);
            view = separator;
            separator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            separator.setBackgroundStyle(0);
            // Consume touches so the separator does not react
            separator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the header neither highlights nor
                    // passes clicks on.
                    return true;
                }
            });
        }else{
            // A recycled view is cast to HtcListItemSeparator below, so convertView must have been
            // built by this method.
            view = convertView;
        }
        ((HtcListItemSeparator)view).setText(0,m_stringResId);
        return view;
    }

    @Override
    public boolean isCustomView() {
        return true;
    }

}
