/*
 * Declares the aqua colour effect as an effect menu entry. ColorEffectBase supplies all of its
 * behaviour under the key "aqua". This class adds only a title string resource and an icon getter
 * that returns nothing.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class AquaEffect extends ColorEffectBase
                        implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// No drawable is supplied for any usage value, so callers receive null here and have to
		// handle a missing icon.
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_aqua;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public AquaEffect(HTCCamera cameraActivity)
	{
		super("aqua", cameraActivity);
	}
}
