/*
 * Draws a frame drawable over its bounds and then the shutter time inside the frame's content
 * area. The shutter time comes from whichever of a drawable or a string was set last, because each
 * setter clears the other. Intrinsic size comes from the frame, and alpha and color filter affect
 * only the text paint.
 */
package com.htc.camera.manualcapture;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Capture bar indicator of a long shutter time: a frame with the shutter time drawn between its
 * left and right insets, as a prepared image or as text.
 */
final class CaptureBarIndicatorDrawable extends Drawable
{
	private final Drawable m_FrameDrawable;
	private final int m_Left;
	private final int m_Right;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String m_Shutter;
	private Drawable m_ShutterDrawable;

	public CaptureBarIndicatorDrawable(Drawable frameDrawable, int left, int right)
	{
		m_FrameDrawable = frameDrawable;
		m_Left = left;
		m_Right = right;
		m_Paint.setColor(0xffffffff);
		m_Paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setShutter(String shutter)
	{
		m_Shutter = shutter;
		m_ShutterDrawable = null;
	}

	public void setShutterDrawable(Drawable drawable)
	{
		m_ShutterDrawable = drawable;
		m_Shutter = null;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		m_FrameDrawable.setBounds(bounds);
		m_FrameDrawable.draw(canvas);
		// The content keeps the full height and is narrowed by the two insets; for example, bounds
		// 0..200 with insets 20 and 30 give 20..170.
		Rect content = new Rect(bounds.left + m_Left, bounds.top, bounds.right - m_Right, bounds.bottom);
		if (m_ShutterDrawable != null)
		{
			m_ShutterDrawable.setBounds(content);
			m_ShutterDrawable.draw(canvas);
		}
		else if (m_Shutter != null)
		{
			// The text size is half the content height. Because ascent is negative, subtracting
			// the mean of ascent and descent from centerY centers the glyphs: ascent -30 and
			// descent 8 give a baseline at centerY + 11.
			m_Paint.setTextSize(content.height() / 2f);
			canvas.drawText(m_Shutter, content.centerX(), content.centerY() - (m_Paint.ascent() + m_Paint.descent()) / 2, m_Paint);
		}
	}

	@Override
	public int getIntrinsicWidth()
	{
		return m_FrameDrawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return m_FrameDrawable.getIntrinsicHeight();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha)
	{
		m_Paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		m_Paint.setColorFilter(cf);
	}
}
