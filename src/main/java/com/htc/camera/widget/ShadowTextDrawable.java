/*
 * A Drawable that hands text rendering to a ShadowTextRenderer and centers the rendered text
 * inside its bounds. The setters forward text, color, size, typeface and appearance straight to
 * the renderer. draw and both intrinsic-size getters ask the renderer for its bounds on each call,
 * so they always reflect the latest settings. setAlpha and setColorFilter have no effect.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.htc.camera.imaging.Size;

public class ShadowTextDrawable extends Drawable {
    protected final ShadowTextRenderer m_Renderer = new ShadowTextRenderer();
    /**
     * Scratch size, overwritten by each renderer getBounds call before it is read.
     */
    protected final Size m_TextSize = new Size();

    public ShadowTextDrawable() {
    }

    public ShadowTextDrawable(CharSequence text) {
        m_Renderer.setText(text);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        m_Renderer.getBounds(m_TextSize);

        // Nothing is drawn when the renderer reports an empty size.
        if (!m_TextSize.isEmpty()) {
            // Example: bounds 200 wide with text 80 wide gives left = bounds.left + 60. Text wider
            // than the bounds gets a negative offset and spills over both sides equally.
            int left = bounds.left + (bounds.width() - m_TextSize.width) / 2;
            int top = bounds.top + (bounds.height() - m_TextSize.height) / 2;
            m_Renderer.draw(canvas, left, top);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        m_Renderer.getBounds(m_TextSize);
        return m_TextSize.height;
    }

    @Override
    public int getIntrinsicWidth() {
        m_Renderer.getBounds(m_TextSize);
        return m_TextSize.width;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public String getText() {
        return m_Renderer.getText();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    public void setColor(int color) {
        m_Renderer.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    public void setText(CharSequence text) {
        m_Renderer.setText(text);
    }

    public void setTextAppearance(Context context, int appearanceId) {
        m_Renderer.setTextAppearance(context, appearanceId);
    }

    public void setTextSize(float textSize) {
        m_Renderer.setTextSize(textSize);
    }

    public void setTypeface(Typeface typeface) {
        m_Renderer.setTypeface(typeface);
    }
}
