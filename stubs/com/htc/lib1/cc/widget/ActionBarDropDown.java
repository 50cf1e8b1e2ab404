// Stand-in for com.htc.lib1.cc.widget.ActionBarDropDown of the maker's lib1 common-control library
// (not in the tree): the action bar title, a TextView.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.TextView;

public class ActionBarDropDown extends TextView {
    public ActionBarDropDown(Context context) {
        super(context);
    }

    public void setPrimaryText(int resId) {
        setText(resId);
    }
}
