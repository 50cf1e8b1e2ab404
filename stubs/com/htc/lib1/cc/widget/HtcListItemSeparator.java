// Stand-in for com.htc.lib1.cc.widget.HtcListItemSeparator of the maker's lib1 common-control
// library (not in the tree): a list section header with left, middle and right texts (child 0 is
// the left one).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItemSeparator extends LinearLayout {
    private final TextView[] m_Texts = new TextView[3];

    public HtcListItemSeparator(Context context) {
        super(context);
        addTexts(context);
    }

    public HtcListItemSeparator(Context context, int style) {
        super(context);
        addTexts(context);
    }

    public HtcListItemSeparator(Context context, int style, int layoutResId) {
        super(context);
        addTexts(context);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTexts(context);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTexts(context);
    }

    private void addTexts(Context context) {
        setOrientation(HORIZONTAL);
        int[] gravities = { Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END };
        for (int i = 0; i < m_Texts.length; i++) {
            m_Texts[i] = new TextView(context);
            m_Texts[i].setGravity(gravities[i]);
            addView(m_Texts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setText(int index, int resId) {
        m_Texts[index].setText(resId);
    }

    public void setText(int index, String text) {
        m_Texts[index].setText(text);
    }

    public void setBackgroundStyle(int style) {
    }
}
