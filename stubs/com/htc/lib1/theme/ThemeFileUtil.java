// Stand-in for com.htc.lib1.theme.ThemeFileUtil of the maker's lib1 theme library (not in the
// tree): there are no theme files to copy, so a task completes at once with nothing copied.
package com.htc.lib1.theme;

import android.content.Context;

public class ThemeFileUtil {
    public interface a {
        void onCompleted(Context context, ThemeFileTaskInfo themeTaskInfo);
    }

    public static class ThemeFileTaskInfo {
        public boolean isCopyFileSuccess() {
            return false;
        }

        public String getAppLocalThemePath() {
            return "";
        }

        public long getTimeCost() {
            return 0;
        }
    }
}
