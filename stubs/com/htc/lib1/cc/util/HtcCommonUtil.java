// Stand-in for com.htc.lib1.cc.util.HtcCommonUtil of the maker's lib1 common-control library (not
// in the tree): theme colours come from the app theme's ThemeColor attributes, there are no theme
// textures, and the theme never changes, so observers are only kept.
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.htc.lib1.theme.ThemeFileUtil;

import java.util.ArrayList;
import java.util.List;

public class HtcCommonUtil {
    public interface b {
        void onThemeChange(int type);
    }

    private static final List<b> s_Observers = new ArrayList<b>();

    public static int getCommonThemeColor(Context context, int index) {
        // The application's theme (the manifest's android:theme), which the application context does not carry.
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(context.getApplicationInfo().theme, true);
        TypedArray array = theme.obtainStyledAttributes(com.htc.camera.R.styleable.ThemeColor);
        int color = array.getColor(index, 0);
        array.recycle();
        return color;
    }

    public static Drawable getCommonThemeTexture(Context context, int index) {
        return null;
    }

    public static void initTheme(Context context, int category) {
    }

    public static void initTheme(Context context, int category, ThemeFileUtil.a callback) {
        if (callback != null) {
            callback.onCompleted(context, new ThemeFileUtil.ThemeFileTaskInfo());
        }
    }

    public static void registerThemeChangeObserver(Context context, int type, b observer) {
        synchronized (s_Observers) {
            s_Observers.add(observer);
        }
    }

    public static void unregisterThemeChangeObserver(int type, b observer) {
        synchronized (s_Observers) {
            s_Observers.remove(observer);
        }
    }

    public static void notifyChange(Context context, int type) {
    }

    public static void updateCommonResConfiguration(Context context) {
    }
}
