// Stand-in for com.htc.lib1.useragree.UserAgreeLaunchHandler of the maker's lib1 user-agreement
// library (not in the tree): told whether the user agreed and whether "don't ask again" was ticked.
package com.htc.lib1.useragree;

public abstract class UserAgreeLaunchHandler {
    protected abstract void onUserAgreeLaunchResult(boolean isAgree, boolean isChecked);
}
