// Stand-in for com.htc.lib1.cc.widget.HtcEditText of the maker's lib1 common-control library (not in
// the tree): a platform EditText.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HtcEditText extends EditText {
    public HtcEditText(Context context) {
        super(context);
    }

    public HtcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
