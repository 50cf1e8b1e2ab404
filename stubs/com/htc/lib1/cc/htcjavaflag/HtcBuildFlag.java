// Stand-in for com.htc.lib1.cc.htcjavaflag.HtcBuildFlag of the maker's lib1 platform library (not
// in the tree): this is not a maker debug build.
package com.htc.lib1.cc.htcjavaflag;

public class HtcBuildFlag {
    public static final boolean Htc_DEBUG_flag = false;
}
