/*
 * Declares the negative colour effect as an effect menu entry. ColorEffectBase supplies all
 * behaviour under the key "negative"; this class contributes a title string and a null icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class NegativeEffect extends ColorEffectBase
                                  implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// Callers receive null for every usage value, so no icon is attached to this entry.
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_negative;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public NegativeEffect(HTCCamera cameraActivity)
	{
		super("negative", cameraActivity);
	}
}
