// Stand-in for com.htc.lib0.HDKLib0Util of the maker's lib0 platform library (not in the tree):
// the stand-in device is one of the maker's phones, so the HDK is present. Its base version stays 0:
// the framework members a base version opens to reflection (the maker's PowerManager CPU flags,
// AudioManager device volume, VolumePanel) are not in the host's Android framework.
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
        return true;
    }
}
