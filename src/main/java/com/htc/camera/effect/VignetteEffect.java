/*
 * Implements the vignette GPU effect as a menu entry. When applied, it fixes brightness, contrast
 * and saturation. It also sends a spotlight description whose second parameter set comes from the
 * preview centre and m_Radius. setRadius and resetParametersOverride update m_Radius, and they
 * push it to the GPU only while the effect is applied.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.ImageSettings;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class VignetteEffect extends GpuEffectBase
                                  implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public ImageSettings getAppliedImageSettings()
	{
		ImageSettings settings = super.getAppliedImageSettings();
		// These three fields are forced to fixed values; all other base settings pass through
		// unchanged.
		settings.brightness = 0.167F;
		settings.contrast = 0.4F;
		settings.saturation = 0.6F;
		return settings;
	}

	@Override
	protected GpuEffectInfo getAppliedGpuEffectInfo()
	{
		return new GpuEffectInfo(
			"4_spotlight",
			new GpuEffectParameters[] { 
				new GpuEffectParameters("GE-param0", 70, 0, 0, 0, true),
				getRadiusParameters(m_Radius),
			});
	}

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_vignette;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public int getRadius()
	{
		return m_Radius;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private int m_Radius = 0;
	
	private GpuEffectParameters getRadiusParameters(int radius)
	{
		// Encodes the preview centre and a point that lies radius pixels to its right. For
		// example, a 1280x720 preview with radius 407 gives 640, 360, 1047, 360.
		return new GpuEffectParameters(
			"GE-param1",
			getCameraActivity().previewSize.getValue().width / 2,
			getCameraActivity().previewSize.getValue().height / 2,
			(getCameraActivity().previewSize.getValue().width / 2) + radius,
			getCameraActivity().previewSize.getValue().height / 2,
			true);
	}
	
	@Override
	protected void resetParametersOverride()
	{
		// The default radius is width / 2.2 * 0.7, truncated: a 1280-pixel-wide preview gives
		// 581.8 * 0.7, which is 407. When the effect is applied, setRadius also sends the value to
		// the GPU; otherwise only the field changes.
		if (isApplied())
			setRadius((int) ((double) getCameraActivity().previewSize.getValue().width / 2.2 * 0.7));
		else
			m_Radius = (int) ((double) getCameraActivity().previewSize.getValue().width / 2.2 * 0.7);
	}

	public VignetteEffect(HTCCamera cameraActivity)
	{
		super("vignette", cameraActivity);
	}

	public void setRadius(int value)
	{
		// The value is stored first, so getAppliedGpuEffectInfo uses it when the effect is applied
		// later.
		m_Radius = value;
		
		if (isApplied())
			setGpuEffectParameters(getRadiusParameters(value));
	}
}
