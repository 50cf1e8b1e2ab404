/*
 * Draws the seek bar's background as one gray, round-capped horizontal line through the vertical
 * center of its bounds, inset on each side by a margin dimension. The stroke width comes from a
 * dimension resource read in the constructor, while the margin is looked up from the kept
 * Resources on every draw. setAlpha and setColorFilter do nothing, so the line always uses its
 * fixed color.
 */
package com.htc.camera.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.htc.lib1.useragree.R;

public class SeekBarBaseDrawable extends Drawable {
    private Paint m_LinePaint;
    private int m_Level = 0;
    private int m_LineWidth = 0;
    private Resources m_resources;

    public SeekBarBaseDrawable(Resources resources) {
        m_LineWidth = (int) resources.getDimension(com.htc.camera.R.dimen.scale_line_background_width);
        m_LinePaint = new Paint();
        m_LinePaint.setColor(Color.rgb(136, 136, 136));
        m_LinePaint.setStrokeWidth(m_LineWidth);
        // Round caps extend each end by half the stroke width past the given endpoints.
        m_LinePaint.setStrokeCap(Paint.Cap.ROUND);

        m_resources = resources;

    }

    public void setLevels(int level) {
        m_Level = level;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds from 0 to 600 with a 16 px margin draw the line from x 16 to x 584 at
        // centerY.
        int startPoint = bounds.left + (int) m_resources.getDimension(R.dimen.margin_m);
        int endPoint = bounds.right - (int) m_resources.getDimension(R.dimen.margin_m);
        int lineHeight = bounds.centerY();
        canvas.drawLine(startPoint, lineHeight, endPoint, lineHeight,
                m_LinePaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
