/*
 * Subclasses the list separator so its first child, the separator's title text, carries
 * android.R.id.title. All five constructors mirror the superclass ones, including the style and
 * layout resource variants. Each ends by making the two CommonUtil context calls on the given
 * context and then running the relabel.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

@Deprecated
public class DontUsePreferenceSeparator extends HtcListItemSeparator {

    private void relabelSeparatorChild() {
        // Index 0 is used here, unlike the two-line item where the title sits at index 1. A
        // separator with no children gets null from getChildAt and is left as it is. A first child
        // that is not a TextView makes the cast throw.
        TextView separatorTitleView = (TextView)getChildAt(0);
        if (separatorTitleView != null) {
            separatorTitleView.setId(android.R.id.title);
        }
    }

    public DontUsePreferenceSeparator(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeparatorChild();
    }

    public DontUsePreferenceSeparator(Context context, int style) {
        super(context, style);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeparatorChild();
    }

    public DontUsePreferenceSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeparatorChild();
    }

    public DontUsePreferenceSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeparatorChild();
    }

    public DontUsePreferenceSeparator(Context context, int defStyle, int layoutResId) {
        super(context, defStyle, layoutResId);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeparatorChild();
    }
}
