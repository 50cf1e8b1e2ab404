/*
 * Declares the sepia colour effect as an effect menu entry. ColorEffectBase drives it; this class
 * supplies a title string, a null icon and the constructor keys.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class SepiaEffect extends ColorEffectBase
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
		return R.string.ui_effect_sepia;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public SepiaEffect(HTCCamera cameraActivity)
	{
		// Uses the three-argument base constructor, passing "vintage-sepia" and "sepia", where the
		// other colour effects pass a single key.
		super("vintage-sepia", cameraActivity, "sepia");
	}
}
