// Stand-in for com.htc.lib1.cc.widget.HtcSwitch of the maker's lib1 common-control library (not in
// the tree): a layout holding a platform Switch with the id switchWidget.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.htc.lib1.cc.R;

public class HtcSwitch extends LinearLayout {
    public HtcSwitch(Context context) {
        super(context);
        addSwitch(context);
    }

    public HtcSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSwitch(context);
    }

    private void addSwitch(Context context) {
        Switch switchWidget = new Switch(context);
        switchWidget.setId(R.id.switchWidget);
        addView(switchWidget);
    }
}
