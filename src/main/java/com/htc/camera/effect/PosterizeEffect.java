/*
 * Declares the posterize colour effect as an effect menu entry. ColorEffectBase does the work
 * under the key "posterize"; this class adds a title string and a null icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class PosterizeEffect extends ColorEffectBase
                                   implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// Every usage value yields null, so callers have to handle a missing icon.
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_posterize;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public PosterizeEffect(HTCCamera cameraActivity)
	{
		super("posterize", cameraActivity);
	}
}
