package com.htc.camera.rotate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Relative layout whose content is laid out and drawn in the frame of a UI rotation.
 */
public class RotateRelativeLayout extends com.htc.lib1.cc.widget.quicktips.RotateRelativeLayout
{
	private float m_Degrees;

	public RotateRelativeLayout(Context context)
	{
		super(context);
	}

	public RotateRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setRotation(UIRotation rotation)
	{
		applyRotation(rotation.getSurfaceDegrees(), false);
	}

	/**
	 * Turns the content to the given degrees, rounded to quarter turns.
	 */
	public void applyRotation(float degrees, boolean animated)
	{
		m_Degrees = degrees;
		// Degrees are rounded to quarter turns and wrapped into 0..3. For example, -90 gives (-1 %
		// 4 + 4) % 4 = 3, and 450 gives 5 % 4 = 1.
		setRotation(RotationUtils.toInverseRotation((Math.round(degrees / 90) % 4 + 4) % 4));
	}

	/**
	 * This reports the degrees last passed to applyRotation, unrounded.
	 */
	@Override
	public float getRotation()
	{
		return m_Degrees;
	}
}
