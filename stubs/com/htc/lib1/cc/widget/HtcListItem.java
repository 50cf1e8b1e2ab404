// Stand-in for com.htc.lib1.cc.widget.HtcListItem of the maker's lib1 common-control library (not in
// the tree): a horizontal row of list-item parts; the indent adds left padding, the alignment and
// divider flags are kept.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    private boolean m_LastComponentAlign;
    private boolean m_VerticalDividerEnabled;

    public HtcListItem(Context context) {
        super(context);
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastComponentAlign(boolean align) {
        m_LastComponentAlign = align;
        requestLayout();
    }

    public void setLeftIndent(boolean indent) {
        int padding = indent ? (int) (getResources().getDisplayMetrics().density * 16) : 0;
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setVerticalDividerEnabled(boolean enabled) {
        m_VerticalDividerEnabled = enabled;
        setShowDividers(enabled ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }
}
