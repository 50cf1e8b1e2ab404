// Stand-in for com.htc.lib1.cc.widget.HtcIndicatorButton of the maker's lib1 common-control library
// (not in the tree): the expand indicator of a list item, a plain ImageView.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HtcIndicatorButton extends ImageView {
    public HtcIndicatorButton(Context context) {
        super(context);
    }

    public HtcIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
