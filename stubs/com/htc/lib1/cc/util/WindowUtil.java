// Stand-in for com.htc.lib1.cc.util.WindowUtil of the maker's lib1 common-control library (not in
// the tree): window parameters need no maker adjustment; updates go to the WindowManager.
package com.htc.lib1.cc.util;

import android.view.View;
import android.view.WindowManager;

public class WindowUtil {
    public static void adjustLayoutParams(WindowManager.LayoutParams params) {
    }

    public static void updateViewLayout(View view, WindowManager.LayoutParams params, WindowManager windowManager) {
        windowManager.updateViewLayout(view, params);
    }
}
