// Stand-in for com.htc.lib1.cc.widget.HtcCheckBox of the maker's lib1 common-control library (not
// in the tree): a platform CheckBox.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HtcCheckBox extends CheckBox {
    public HtcCheckBox(Context context) {
        super(context);
    }

    public HtcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
