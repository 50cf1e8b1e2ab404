// Stand-in for com.htc.lib1.upm.HtcUPManager, the maker's usage-report manager (lib1, not in the
// tree): the reporting service is not rebuilt; each report the program writes goes to the Android log
// (tag HtcUPManager), where the statistics job's result can be read.
package com.htc.lib1.upm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class HtcUPManager {
    private static final String TAG = "HtcUPManager";
    private static HtcUPManager s_Instance;

    public static synchronized HtcUPManager getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new HtcUPManager();
        }
        return s_Instance;
    }

    public void write(String appId, String category, String action, String[] keys, String[] values) {
        Log.i(TAG, appId + " " + category + " " + action + " " + Arrays.toString(keys) + "=" + Arrays.toString(values));
    }

    public void write(String appId, String category, String action, String key, int value) {
        Log.i(TAG, appId + " " + category + " " + action + " " + key + "=" + value);
    }
}
