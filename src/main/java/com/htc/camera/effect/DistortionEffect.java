/*
 * Distortion GPU effect ("3_distortion") with an integer strength and a centre in normalized
 * preview coordinates. The strength goes in the "GE-param0" block and the centre, converted to
 * preview pixels, in "GE-param1". getAppliedGpuEffectInfo sends both blocks on apply, and while
 * the effect stays applied each setter resends only its own block.
 */
package com.htc.camera.effect;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class DistortionEffect
    extends GpuEffectBase implements EffectMenuItem
{

//=============================================================================
// Fields
//=============================================================================

	private int m_Distortion;
	/**
	 * Starts at the preview centre; m_Distortion starts at 0 as the field default.
	 */
	private PointF m_Center;

//=============================================================================
// Constructors
//=============================================================================

	public DistortionEffect(HTCCamera cameraActivity)
	{
		super("distortion", cameraActivity);
		m_Center = new PointF(0.5f, 0.5f);
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	@Override
	protected GpuEffectInfo getAppliedGpuEffectInfo()
	{
		return new GpuEffectInfo("3_distortion", new GpuEffectParameters[]
		{
			this.getDistortionParameters(m_Distortion),
			this.getCenterParameters(m_Center)
		});
	}

	public PointF getCenter()
	{
		return m_Center;
	}

	private GpuEffectParameters getCenterParameters(PointF center)
	{
		// Example: a 1920x1080 preview with centre (0.25, 0.5) gives (480, 540); the casts
		// truncate fractions.
		int centerX = (int)(this.getCameraActivity().previewSize.getValue().width * center.x);
		int centerY = (int)(this.getCameraActivity().previewSize.getValue().height * center.y);
		return new GpuEffectParameters("GE-param1", centerX, centerY, 0, 0, true);
	}

	public int getDistortion()
	{
		return m_Distortion;
	}

	private GpuEffectParameters getDistortionParameters(int distortion)
	{
		return new GpuEffectParameters("GE-param0", distortion, 0, 0, 0, true);
	}

	@Override
	protected void resetParametersOverride()
	{
		// When applied, the setters push both blocks to the GPU; otherwise only the fields are
		// reset for the next apply.
		if (this.isApplied())
		{
			this.setCenter(new PointF(0.5f, 0.5f));
			this.setDistortion(0);
		}
		else
		{
			m_Center.set(0.5f, 0.5f);
			m_Distortion = 0;
		}
	}

	public void setCenter(PointF center)
	{
		// Copied into the existing point, so later changes to the caller's object have no effect
		// here.
		m_Center.set(center);
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getCenterParameters(center));
		}
	}

	public void setDistortion(int distortion)
	{
		m_Distortion = distortion;
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getDistortionParameters(distortion));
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
		return R.string.ui_effect_distortion;
	}

}
