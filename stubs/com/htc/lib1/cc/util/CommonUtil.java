// Stand-in for com.htc.lib1.cc.util.CommonUtil of the maker's lib1 common-control library (not in
// the tree): the context needs no maker font or theme settings here.
package com.htc.lib1.cc.util;

import android.content.Context;

public class CommonUtil {
    public static void setupContext(Context context) {
    }

    public static void applyContextSettings(Context context) {
    }
}
