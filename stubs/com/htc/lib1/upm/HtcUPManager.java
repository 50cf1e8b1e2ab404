// Stand-in for com.htc.lib1.upm.HtcUPManager, the maker's usage-report manager (lib1, not in the
// tree): accepts the report calls and writes them nowhere.
package com.htc.lib1.upm;

import android.content.Context;

public class HtcUPManager {
    private static HtcUPManager s_Instance;

    public static synchronized HtcUPManager getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new HtcUPManager();
        }
        return s_Instance;
    }

    public void write(String appId, String category, String action, String[] keys, String[] values) {
    }

    public void write(String appId, String category, String action, String key, int value) {
    }
}
