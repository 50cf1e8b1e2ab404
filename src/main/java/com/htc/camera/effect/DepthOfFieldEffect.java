/*
 * Depth-of-field GPU effect described by a focus centre in normalized preview coordinates (0..1 on
 * each axis) and a radius in preview pixels. Both values are kept locally and turned into pixel
 * parameters for the "2_dof" GPU effect. While the effect is applied, each setter pushes the
 * changed parameter block at once; otherwise the values reach the GPU only when
 * getAppliedGpuEffectInfo is read on apply.
 */
package com.htc.camera.effect;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class DepthOfFieldEffect
    extends GpuEffectBase implements EffectMenuItem
{

//=============================================================================
// Fields
//=============================================================================

	private PointF m_Center;
	private int m_Radius;

//=============================================================================
// Constructors
//=============================================================================

	public DepthOfFieldEffect(HTCCamera cameraActivity)
	{
		super("depth", cameraActivity);
		m_Center = new PointF(0.5f, 0.5f);
		m_Radius = 0;
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	@Override
	protected GpuEffectInfo getAppliedGpuEffectInfo()
	{
		// The first block is fixed; the second carries the centre and the radius.
		return new GpuEffectInfo("2_dof", new GpuEffectParameters[]
		{
			new GpuEffectParameters("GE-param0", 100, 0, 0, 0, true),
			this.getGpuEffectParameters(m_Center, m_Radius)
		});
	}

	public PointF getCenter()
	{
		return m_Center;
	}

	private GpuEffectParameters getGpuEffectParameters(PointF center, int radius)
	{
		// Example: a 1280x720 preview with centre (0.5, 0.5) and radius 290 gives centre (640,
		// 360) and radius point (930, 360); the casts truncate fractions.
		int centerX = (int)(this.getCameraActivity().previewSize.getValue().width * center.x);
		int centerY = (int)(this.getCameraActivity().previewSize.getValue().height * center.y);
		// The radius is encoded as a second point that lies that many pixels to the right of the
		// centre, on the same row.
		int radiusX = centerX + radius;
		int radiusY = centerY;
		return new GpuEffectParameters("GE-param1", centerX, centerY, radiusX, radiusY, true);
	}

	public int getRadius()
	{
		return m_Radius;
	}

	@Override
	protected void resetParametersOverride()
	{
		if(this.isApplied())
		{
			this.setCenter(new PointF(0.5f, 0.5f));
			// The default radius is preview width / 2.2 * 0.5; for width 1280 that is 581.8 * 0.5
			// = 290.9, truncated to 290.
			this.setRadius((int)(this.getCameraActivity().previewSize.getValue().width / 2.2 * 0.5));
		}
		else
		{
			// Not applied: only the fields are updated, with no GPU call.
			m_Center.set(0.5f, 0.5f);
			m_Radius = (int)(this.getCameraActivity().previewSize.getValue().width / 2.2 * 0.5);
		}
	}

	public void setCenter(PointF center)
	{
		// Copies the values, so the caller's PointF is not kept, while getCenter returns the
		// internal instance.
		m_Center.set(center);
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getGpuEffectParameters(center, m_Radius));
		}
	}

	public void setRadius(int radius)
	{
		m_Radius = radius;
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getGpuEffectParameters(m_Center, radius));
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
		return R.string.ui_effect_depth;
	}

}
