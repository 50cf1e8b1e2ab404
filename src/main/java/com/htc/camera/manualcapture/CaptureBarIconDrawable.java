/*
 * Forwards drawing and intrinsic size to a ColorMultiplyDrawable that can be replaced at any time.
 * With none set, it draws nothing and reports -1 for both sizes.
 */
package com.htc.camera.manualcapture;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.htc.camera.widget.ColorMultiplyDrawable;

/**
 * Capture button icon shown during a long exposure; draws the drawable it is given.
 */
final class CaptureBarIconDrawable extends Drawable
{
	private ColorMultiplyDrawable m_Drawable;

	public void setDrawable(ColorMultiplyDrawable drawable)
	{
		m_Drawable = drawable;
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (m_Drawable == null)
			return;
		// The bounds are copied on every draw, so a newly set inner drawable takes this drawable's
		// bounds without any extra call.
		m_Drawable.setBounds(getBounds());
		m_Drawable.draw(canvas);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return (m_Drawable != null ? m_Drawable.getIntrinsicWidth() : -1);
	}

	@Override
	public int getIntrinsicHeight()
	{
		return (m_Drawable != null ? m_Drawable.getIntrinsicHeight() : -1);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and color filter are ignored and are not passed to the inner drawable.
	 */
	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}
}
