package com.htc.lib1.autotest.middleware;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02022a;
    }
    public static final class layout {
        public static final int main=0x7f040028;
    }
    public static final class string {
        public static final int app_name_htctestframework=0x7f090328;
    }
}
