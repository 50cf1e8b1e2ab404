// Stand-in for com.htc.lib1.cc.util.res.HtcResUtil of the maker's lib1 common-control library (not
// in the tree): upper-cases text in the current locale.
package com.htc.lib1.cc.util.res;

import android.content.Context;

import java.util.Locale;

public class HtcResUtil {
    public static boolean isInAllCapsLocale(Context context) {
        return true;
    }

    public static String toUpperCase(Context context, String text) {
        return text == null ? null : text.toUpperCase(Locale.getDefault());
    }
}
