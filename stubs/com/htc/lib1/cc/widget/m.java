// Stand-in for com.htc.lib1.cc.widget.m (a shortened name in the maker's lib1 common-control
// library, not in the tree): tells a list which divider type goes below each position.
package com.htc.lib1.cc.widget;

public interface m {
    int getDividerType(int position);
}
