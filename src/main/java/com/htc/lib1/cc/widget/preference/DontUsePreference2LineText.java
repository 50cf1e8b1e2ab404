/*
 * Subclasses the two-line list item so that its text children carry the framework ids
 * android.R.id.title and android.R.id.summary, and code that finds views by those standard ids can
 * reach them. Each constructor passes its arguments to the matching superclass constructor, then
 * makes the two CommonUtil context calls, and renames the children last.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

@Deprecated
public class DontUsePreference2LineText extends HtcListItem2LineText {

    /**
     * Picks the children by position, not by id: index 1 becomes the title and index 2 the
     * summary. getChildAt yields null for an index past the last child, so a missing child is
     * skipped. A child that is not a TextView makes the cast throw.
     */
    private void relabelChildViews() {
        // Give the text children the framework title/summary ids used by preferences
            TextView titleView = (TextView)getChildAt(1);
            if (titleView != null) {
                titleView.setId(android.R.id.title);               
            }

            TextView moreView = (TextView)getChildAt(2);
            if (moreView != null) {
                moreView.setId(android.R.id.summary);
            }
    }

    public DontUsePreference2LineText(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelChildViews();
    }

    public DontUsePreference2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelChildViews();
    }

    public DontUsePreference2LineText(Context context, int layoutType) {
        super(context, layoutType);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelChildViews();
    }

    public DontUsePreference2LineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelChildViews();
    }
}
