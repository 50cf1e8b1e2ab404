// Stand-in for com.htc.lib2.configuration.HtcWrapConfiguration of the maker's lib2 platform library
// (not in the tree): the platform font scale is the only one, so nothing is applied and a change
// is a change of Configuration.fontScale.
package com.htc.lib2.configuration;

import android.content.Context;

public class HtcWrapConfiguration {
    public static void applyHtcFontscale(Context context) {
    }

    public static boolean checkHtcFontscaleChanged(Context context, float fontScale) {
        return context.getResources().getConfiguration().fontScale != fontScale;
    }
}
