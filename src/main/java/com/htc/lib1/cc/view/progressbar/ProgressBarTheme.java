/*
 * Tints the three layers of the htcprogress layer drawable with common theme colors and installs
 * it as a ProgressBar's progress drawable. applyProgressTheme loads the drawable and hands it to
 * tintProgressDrawable, which reads each color through HtcCommonUtil.
 */
package com.htc.lib1.cc.view.progressbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class ProgressBarTheme {

    @Deprecated
    public static void applyProgressTheme(Context context, ProgressBar progressBar, int theme) {
        // Does nothing when the context, the bar or its resources are missing.
        if (context != null && progressBar != null && context.getResources() != null) {
            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.htcprogress);
            if (layerDrawable != null) {
                progressBar.setProgressDrawable(tintProgressDrawable(context, layerDrawable, theme));
            }
        }
    }

    private static LayerDrawable tintProgressDrawable(Context c, LayerDrawable drawable, int theme) {
        int progress_start_color;
        int progress_end_color;
        int progress_center_color;
        int category_color;

        // Background color: theme 1 takes the track end color, any other theme takes the track
        // start color.
        progress_end_color = (theme == 1) ? HtcCommonUtil.getCommonThemeColor(c, R.styleable.ThemeColor_progress_track_end_color) : HtcCommonUtil.getCommonThemeColor(c, R.styleable.ThemeColor_progress_track_start_color);
        // Progress color: theme 2 takes the light category color, any other theme the normal one;
        // for example theme 1 pairs the track end color with the normal category color.
        progress_start_color = (theme == 2) ? HtcCommonUtil.getCommonThemeColor(c, R.styleable.ThemeColor_light_category_color) : HtcCommonUtil.getCommonThemeColor(c, R.styleable.ThemeColor_category_color);
        progress_center_color = HtcCommonUtil.getCommonThemeColor(c, R.styleable.ThemeColor_progress_track_center_color);
        category_color = progress_start_color;

        if (drawable != null) {
            // Layers are read by index, so the drawable must hold at least three: 0 background, 1
            // center, 2 progress.
            Drawable backgrundDrawable = drawable.getDrawable(0);
            Drawable centerDrawable = drawable.getDrawable(1);
            Drawable progressDrawable = drawable.getDrawable(2);

            // mutate() keeps the tint from reaching other users of the same cached drawable, and
            // SRC_ATOP keeps each layer's shape while replacing its color.
            backgrundDrawable.mutate().setColorFilter(progress_end_color, PorterDuff.Mode.SRC_ATOP);
            centerDrawable.mutate().setColorFilter(progress_center_color, PorterDuff.Mode.SRC_ATOP);
            progressDrawable.mutate().setColorFilter(category_color, PorterDuff.Mode.SRC_ATOP);
        }

        return drawable;
    }

}
