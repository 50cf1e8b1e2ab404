/*
 * Wraps another drawable and draws it across this drawable's bounds, optionally adding a small
 * white dot near its bottom-left corner. The constructor sizes the dot from screen density.
 * setIndicatorImageVisibility sets a flag that draw reads on each pass, and the intrinsic size
 * comes from the wrapped drawable.
 */
package com.htc.camera.mainbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class EffectMenuIconDrawable extends Drawable {

    /**
     * Supplies both the drawn image and the intrinsic size reported by this drawable; it may be
     * null.
     */
    private Drawable m_EffectMenuIconDrawable;
    private Drawable m_IndicatorDrawable;
    private int m_IndicatorMarginBottom;
    private int m_IndicatorMarginLeft;
    private boolean m_IsIndicatorImageViewVisible;

    public EffectMenuIconDrawable(Context context, Drawable effectMenuIconDrawable) {
        m_EffectMenuIconDrawable = effectMenuIconDrawable;
        // The indicator is a small dot whose size and margins follow the screen density.
        final int size = (int)(6 * context.getResources().getDisplayMetrics().density);
        ShapeDrawable indicator = new ShapeDrawable(new OvalShape());
        indicator.getPaint().setColor(Color.WHITE);
        indicator.setIntrinsicWidth(size);
        indicator.setIntrinsicHeight(size);
        m_IndicatorDrawable = indicator;
        // Both margins are half the dot size, so the gap from the corner grows with density just
        // like the dot.
        m_IndicatorMarginLeft = size / 2;
        m_IndicatorMarginBottom = size / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no wrapped drawable nothing is drawn, not even the dot, and both intrinsic sizes
        // report 0.
        if (m_EffectMenuIconDrawable != null) {
            m_EffectMenuIconDrawable.setBounds(getBounds());
            m_EffectMenuIconDrawable.draw(canvas);
            if (m_IsIndicatorImageViewVisible) {
                // The dot's vertical position uses the wrapped drawable's intrinsic height, not
                // the bounds height. Example: density 2 gives a 12 px dot with 6 px margins; for
                // intrinsic height 48 the dot bounds are (6, 30, 18, 42).
                int h = getIntrinsicHeight();
                int indicatorIconW = m_IndicatorDrawable.getIntrinsicWidth();
                int indicatorIconH = m_IndicatorDrawable.getIntrinsicHeight();
                // Indicator sits in the bottom-left corner, offset by the margins
                m_IndicatorDrawable.setBounds(m_IndicatorMarginLeft, h - indicatorIconH - m_IndicatorMarginBottom,
                                              m_IndicatorMarginLeft + indicatorIconW, h - m_IndicatorMarginBottom);
                m_IndicatorDrawable.draw(canvas);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (m_EffectMenuIconDrawable != null) ? m_EffectMenuIconDrawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return (m_EffectMenuIconDrawable != null) ? m_EffectMenuIconDrawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Only stores the flag; the change shows up on the next draw.
     */
    public void setIndicatorImageVisibility(final boolean visible) {
        m_IsIndicatorImageViewVisible = visible;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
