/*
 * Dots GPU effect ("5_dots") controlled by one integer dot size, default 50. The size is sent as
 * the "GE-param0" block when the effect is applied and is resent by setDotSize while the effect
 * stays applied; otherwise it is only stored.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class DotsEffect
    extends GpuEffectBase implements EffectMenuItem
{

//=============================================================================
// Fields
//=============================================================================

	private int m_DotSize;

//=============================================================================
// Constructors
//=============================================================================

	public DotsEffect(HTCCamera cameraActivity)
	{
		super("dots", cameraActivity);
		// Same default that resetParametersOverride restores.
		m_DotSize = 50;
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	@Override
	protected GpuEffectInfo getAppliedGpuEffectInfo()
	{
		return new GpuEffectInfo("5_dots", new GpuEffectParameters[]
		{
			this.getDotSizeParameters(m_DotSize)
		});
	}

	public int getDotSize()
	{
		return m_DotSize;
	}

	private GpuEffectParameters getDotSizeParameters(int dotSize)
	{
		return new GpuEffectParameters("GE-param0", dotSize, 0, 0, 0, true);
	}

	@Override
	protected void resetParametersOverride()
	{
		// Going through setDotSize when applied updates the running GPU effect; the else branch
		// avoids a GPU call while the effect is inactive.
		if (this.isApplied())
		{
			this.setDotSize(50);
		}
		else
		{
			m_DotSize = 50;
		}
	}

	public void setDotSize(int dotSize)
	{
		m_DotSize = dotSize;
		// Before apply, the new size is picked up later by getAppliedGpuEffectInfo.
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getDotSizeParameters(dotSize));
		}
	}

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
	{
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_dots;
	}

}
