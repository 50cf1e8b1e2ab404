// Stand-in for com.htc.lib1.cc.widget.quicktips.PopupBubbleWindow of the maker's lib1
// common-control library (not in the tree): the tree's com.htc.lib1.cc.widget.PopupBubbleWindow
// with a dismiss listener ("a") and the one-argument showAsDropDown; the listener hears every
// dismissal, by the user or by the code.
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.view.View;

public class PopupBubbleWindow extends com.htc.lib1.cc.widget.PopupBubbleWindow {
    public interface a {
        void onDismiss();
    }

    public PopupBubbleWindow(Context context) {
        super(context);
    }

    public void setOnUserDismissListener(final a listener) {
        setOnDismissListener(listener == null ? null : new PopupDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }
}
