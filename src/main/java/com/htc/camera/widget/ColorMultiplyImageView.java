/*
 * An ImageView that can tint its normal content through ColorMultiplyRenderer. When the flag is
 * off it draws normally. The color is read from the theme at construction and can be replaced
 * later.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorMultiplyImageView extends ImageView
{
    private boolean m_ApplyColorMultiplication = false;
    private int m_Color;

	public ColorMultiplyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_Color = ColorMultiplyRenderer.getMultiplyColor(context);
	}

	public final void applyColorMultiplication(boolean enabled)
    {
        m_ApplyColorMultiplication = enabled;

        // The new flag takes effect on the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (!m_ApplyColorMultiplication)
        {
            super.onDraw(canvas);
        }
        else
        {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
    		// The qualified super call lets the runnable draw the plain image for each of the
    		// renderer's passes.
    		ColorMultiplyRenderer.render(getContext(), canvas, rect, new Runnable() { public void run() { ColorMultiplyImageView.super.onDraw(canvas); } }, m_Color);
        }
    }
    
	public void setMultiplyColor(int color)
	{
		// No invalidate here, so the new color appears on the next draw.
		m_Color = color;
	}
}
