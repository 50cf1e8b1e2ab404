// Stand-in for com.htc.lib1.cc.widget.HtcExpandableListView of the maker's lib1 common-control
// library (not in the tree): a platform ExpandableListView that keeps its divider controller.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class HtcExpandableListView extends ExpandableListView {
    private m m_DividerController;

    public HtcExpandableListView(Context context) {
        super(context);
    }

    public HtcExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerController(m controller) {
        m_DividerController = controller;
    }

    public m getDividerController() {
        return m_DividerController;
    }
}
