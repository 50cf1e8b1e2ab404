// Stand-in for com.htc.lib1.cc.widget.HtcListItemColorIcon of the maker's lib1 common-control
// library (not in the tree): a list-item icon; child 0 is an empty spacer so the ImageView is
// child 1, where DontUsePreferenceColorIcon looks for it.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HtcListItemColorIcon extends LinearLayout {
    private ImageView m_Icon;

    public HtcListItemColorIcon(Context context) {
        super(context);
        addIcon(context);
    }

    public HtcListItemColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        addIcon(context);
    }

    public HtcListItemColorIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addIcon(context);
    }

    private void addIcon(Context context) {
        View spacer = new View(context);
        spacer.setVisibility(GONE);
        addView(spacer);
        m_Icon = new ImageView(context);
        addView(m_Icon);
    }

    public void setColorIconImageDrawable(Drawable drawable) {
        m_Icon.setImageDrawable(drawable);
    }
}
