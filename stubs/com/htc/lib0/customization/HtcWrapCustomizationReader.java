// Stand-in for com.htc.lib0.customization.HtcWrapCustomizationReader of the maker's lib0 platform
// library (not in the tree): no device customization exists here, so every read answers the
// caller's default.
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {
    private final String m_GroupName;

    HtcWrapCustomizationReader(String groupName) {
        m_GroupName = groupName;
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public int readInteger(String key, int defaultValue) {
        return defaultValue;
    }

    public String readString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "HtcWrapCustomizationReader(" + m_GroupName + ")";
    }
}
