/*
 * Defines the nash GPU effect as an effect menu entry, keyed "nash". GpuEffectBase drives it,
 * using the fixed effect description built in the constructor, and the menu icon is always null.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class NashEffect extends GpuEffectBase
                              implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////	

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{	
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_nash;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public NashEffect(HTCCamera cameraActivity)
	{
		// The effect description is fixed at construction: the GPU effect name plus a single
		// "GE-param0" parameter set with four zero values and the final flag set to true.
		super(	"nash",
				cameraActivity,
				new GpuEffectInfo(
							"D_Stylized_Nash",
							new GpuEffectParameters[] { new GpuEffectParameters("GE-param0", 0, 0, 0, 0, true) }
						  ));
	}
}
