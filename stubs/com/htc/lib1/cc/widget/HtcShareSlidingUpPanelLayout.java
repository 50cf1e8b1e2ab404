// Stand-in for com.htc.lib1.cc.widget.HtcShareSlidingUpPanelLayout of the maker's lib1
// common-control library (not in the tree): the share sheet's panel, a plain FrameLayout.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HtcShareSlidingUpPanelLayout extends FrameLayout {
    public HtcShareSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public HtcShareSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
