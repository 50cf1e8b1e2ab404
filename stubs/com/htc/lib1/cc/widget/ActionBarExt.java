// Stand-in for com.htc.lib1.cc.widget.ActionBarExt of the maker's lib1 common-control library (not
// in the tree): puts an ActionBarContainer into the activity's ActionBar as its custom view.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

public class ActionBarExt {
    private final ActionBar m_ActionBar;
    private final ActionBarContainer m_CustomContainer;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        m_ActionBar = actionBar;
        m_CustomContainer = new ActionBarContainer(activity);
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(m_CustomContainer);
        }
    }

    public ActionBarContainer getCustomContainer() {
        return m_CustomContainer;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (m_ActionBar != null) {
            m_ActionBar.setBackgroundDrawable(drawable);
        }
    }
}
