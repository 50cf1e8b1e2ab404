// Stand-in for com.htc.lib0.HDKLib0Util of the maker's lib0 platform library (not in the tree):
// reports no maker HDK on this device, so callers take their paths for other devices.
package com.htc.lib0;

public class HDKLib0Util {
    public static class a extends Exception {
        public a() {
            super();
        }

        public a(String message) {
            super(message);
        }
    }

    public static class HDKException extends a {
        public HDKException() {
            super();
        }

        public HDKException(String message) {
            super(message);
        }
    }

    public static int getHDKBaseVersion() {
        return 0;
    }

    public static boolean isHTCDevice() {
        return false;
    }
}
