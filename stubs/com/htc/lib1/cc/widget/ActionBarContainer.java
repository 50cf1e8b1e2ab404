// Stand-in for com.htc.lib1.cc.widget.ActionBarContainer of the maker's lib1 common-control library
// (not in the tree): the action bar's custom row, an optional back-up button then centre views.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBarContainer extends LinearLayout {
    private final ImageButton m_BackUpButton;

    public ActionBarContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        m_BackUpButton = new ImageButton(context);
        m_BackUpButton.setImageResource(android.R.drawable.ic_menu_revert);
        m_BackUpButton.setVisibility(GONE);
        addView(m_BackUpButton);
    }

    public void setBackUpEnabled(boolean enabled) {
        m_BackUpButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        m_BackUpButton.setOnClickListener(listener);
    }

    public void addCenterView(View view) {
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
