// Stand-in for com.htc.lib1.cc.widget.HtcListItem2LineText of the maker's lib1 common-control
// library (not in the tree): a vertical pair of texts, primary over secondary. Child 0 is an empty
// spacer so the texts are children 1 and 2, where DontUsePreference2LineText looks for them.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private TextView m_PrimaryText;
    private TextView m_SecondaryText;

    public HtcListItem2LineText(Context context) {
        super(context);
        addTexts(context);
    }

    /**
     * The layout type is ignored in this stub, so every constructor builds the same hidden spacer
     * and two texts.
     */
    public HtcListItem2LineText(Context context, int layoutType) {
        super(context);
        addTexts(context);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTexts(context);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTexts(context);
    }

    private void addTexts(Context context) {
        setOrientation(VERTICAL);
        View spacer = new View(context);
        spacer.setVisibility(GONE);
        addView(spacer);
        m_PrimaryText = new TextView(context);
        addView(m_PrimaryText);
        m_SecondaryText = new TextView(context);
        addView(m_SecondaryText);
    }

    public void setPrimaryText(int resId) {
        m_PrimaryText.setText(resId);
    }

    public void setPrimaryText(CharSequence text) {
        m_PrimaryText.setText(text);
    }

    public void setPrimaryText(String text) {
        m_PrimaryText.setText(text);
    }

    public void setSecondaryText(int resId) {
        m_SecondaryText.setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        m_SecondaryText.setText(text);
    }

    public void setSecondaryText(String text) {
        m_SecondaryText.setText(text);
    }

    public void setSecondaryTextVisibility(int visibility) {
        m_SecondaryText.setVisibility(visibility);
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        m_SecondaryText.setSingleLine(singleLine);
    }

    public void setPrimaryTextStyle(int styleId) {
        m_PrimaryText.setTextAppearance(styleId);
    }

    public void setSecondaryTextStyle(int styleId) {
        m_SecondaryText.setTextAppearance(styleId);
    }
}
