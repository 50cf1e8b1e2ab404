/*
 * Holds one string and a TextPaint with a white fill and a black shadow one pixel down. Both draw
 * and getBounds use the display text, which is the string cut at its end with an ellipsis when a
 * positive maximum width is set, so the measured text is the drawn text. Size and color come from
 * the setters or from a text appearance style.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.htc.camera.imaging.Size;

/**
 * Draws one line of text with a shadow; the text is cut with an ellipsis to the maximum width.
 */
public class ShadowTextRenderer
{
	private final TextPaint m_Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String m_Text = "";
	private int m_MaxWidth;
	private int m_MaxHeight;
	
	public ShadowTextRenderer()
	{
		m_Paint.setColor(Color.WHITE);
		m_Paint.setShadowLayer(2, 0, 1, Color.BLACK);
	}
	
	public ShadowTextRenderer(CharSequence text)
	{
		this();
		setText(text);
	}
	
	public void draw(Canvas canvas, float left, float top)
	{
		// top is the top of the line; ascent is negative, so top minus ascent places the baseline
		// one ascent below it.
		canvas.drawText(getDisplayText(), left, top - m_Paint.ascent(), m_Paint);
	}
	
	public void getBounds(Size size)
	{
		String text = getDisplayText();
		// Empty display text measures 0 by 0 rather than one line's height.
		if (text.length() == 0)
		{
			size.set(0, 0);
			return;
		}
		int height = (int)Math.ceil(m_Paint.descent() - m_Paint.ascent());
		// The height is clamped only by a positive maximum; zero or less means no limit.
		if (m_MaxHeight > 0 && height > m_MaxHeight)
			height = m_MaxHeight;
		size.set((int)Math.ceil(m_Paint.measureText(text)), height);
	}
	
	private String getDisplayText()
	{
		if (m_MaxWidth <= 0)
			return m_Text;
		return TextUtils.ellipsize(m_Text, m_Paint, m_MaxWidth, TextUtils.TruncateAt.END).toString();
	}
	
	public String getText()
	{ return m_Text; }
	
	public void setColor(int color)
	{ m_Paint.setColor(color); }
	
	public void setMaximumSize(int width, int height)
	{
		m_MaxWidth = width;
		m_MaxHeight = height;
	}
	
	public void setText(CharSequence text)
	{ m_Text = (text != null ? text.toString() : ""); }
	
	public void setTextAppearance(Context context, int appearanceId)
	{
		// Indexes 0 and 1 follow the order of this attribute array. A missing attribute keeps the
		// paint's current value.
		TypedArray array = context.obtainStyledAttributes(appearanceId, new int[] { android.R.attr.textSize, android.R.attr.textColor });
		m_Paint.setTextSize(array.getDimension(0, m_Paint.getTextSize()));
		m_Paint.setColor(array.getColor(1, m_Paint.getColor()));
		array.recycle();
	}
	
	public void setTextSize(float textSize)
	{ m_Paint.setTextSize(textSize); }
	
	public void setTypeface(Typeface typeface)
	{ m_Paint.setTypeface(typeface); }
}
