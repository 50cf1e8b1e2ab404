// Stand-in for com.htc.lib0.media.zoe.HtcZoeMetadata of the maker's lib0 platform library (not in
// the tree): accepts any non-empty key as writable; the recorder call itself then decides.
package com.htc.lib0.media.zoe;

public class HtcZoeMetadata {
    private static boolean isKeyValid(String key) {
        return key != null && key.length() > 0;
    }

    public static boolean isKeyReadOnly(String key) {
        return false;
    }

    public static boolean isMetadataKeyValidForInt(String key) {
        return isKeyValid(key);
    }

    public static boolean isMetadataKeyValidForString(String key) {
        return isKeyValid(key);
    }

    public static boolean isDataKeyValid(String key) {
        return isKeyValid(key);
    }
}
