/*
 * Declares the solarize colour effect as an effect menu entry. ColorEffectBase drives it under the
 * key "solarize"; this class adds a title string and a null icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class SolarizeEffect extends ColorEffectBase
                            implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// No drawable is returned for any usage value, so callers receive null.
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_solarize;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public SolarizeEffect(HTCCamera cameraActivity)
	{
		super("solarize", cameraActivity);
	}
}
