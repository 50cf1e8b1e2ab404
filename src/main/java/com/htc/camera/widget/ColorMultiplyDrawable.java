/*
 * Wraps a base drawable and draws it through ColorMultiplyRenderer's two-pass tint, using the
 * theme category color resolved from the stored context on each draw. Size queries go to the base
 * drawable. Alpha and color filters are ignored, and the opacity is reported as UNKNOWN. The
 * callback constructor wraps a white ColorDrawable instead of a supplied one.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ColorMultiplyDrawable extends Drawable
{
    private Context m_Context;
    
    /**
     * Told the category color that this drawable multiplies with.
     */
    public interface ColorCallback
    {
        void onColorChanged(int color);
    }
    
    public ColorMultiplyDrawable(Context context, Drawable baseDrawable)
    {
    	m_Context = context;
        m_baseDrawable = baseDrawable;
    }
    
    public ColorMultiplyDrawable(Context context, ColorCallback callback)
    {
        // The callback is told of later changes only: its first color is read on the GL thread
        // that uses it.
        this(context, new ColorDrawable(Color.WHITE));
    }
    
    Drawable m_baseDrawable;
 
    @Override
    public void draw(final Canvas canvas)
    {
    	// Bounds are read on every draw, so resizing needs no extra call.
    	RectF rect = new RectF(getBounds());
 
    	ColorMultiplyRenderer.render
    	(
    		m_Context,
    		canvas,
    		rect,
    		new Runnable()
    		{
    			public void run()
    			{
        			// Bounds are set inside the runnable because the renderer runs it twice, and
        			// both passes must cover the same area.
        			m_baseDrawable.setBounds(getBounds());
                    m_baseDrawable.draw(canvas);
    			}
    		}
    	);
    }
 
    @Override
    public int getIntrinsicHeight()
    {
        return m_baseDrawable.getIntrinsicHeight();
    }
 
    @Override
    public int getIntrinsicWidth()
    {
        return m_baseDrawable.getIntrinsicWidth();
    }
 
    /**
     * A base without intrinsic size, such as the white ColorDrawable, reports -1 here and in the
     * other size methods.
     */
    @Override
    public int getMinimumHeight()
    {
        return m_baseDrawable.getIntrinsicHeight();
    }
 
    @Override
    public int getMinimumWidth()
    {
        return m_baseDrawable.getIntrinsicWidth();
    }
 
    @Override
    public int getOpacity()
    {
    	// The result depends on both the base drawable and the tint, so no fixed opacity can be
    	// promised.
    	return PixelFormat.UNKNOWN;
    }
 
    @Override
    public void setAlpha(int alpha)
    {
    	// Ignored
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
    	// Ignored
    }
}
