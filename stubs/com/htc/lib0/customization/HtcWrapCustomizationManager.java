// Stand-in for com.htc.lib0.customization.HtcWrapCustomizationManager of the maker's lib0 platform
// library (not in the tree): hands out readers of the stand-in phone's customization.
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {
    public HtcWrapCustomizationReader getCustomizationReader(String groupName, int type, boolean secure) {
        return new HtcWrapCustomizationReader(groupName);
    }
}
