// Stand-in for com.htc.lib1.useragree.OnUserClickListener of the maker's lib1 user-agreement
// library (not in the tree): told 1 when the user agrees, 0 otherwise.
package com.htc.lib1.useragree;

public interface OnUserClickListener {
    void onUserClick(int index);
}
