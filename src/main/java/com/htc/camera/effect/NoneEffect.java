/*
 * Represents the neutral image effect keyed "none". It is a colour effect that enables every
 * capability bit, disables no image settings and shows the normal title with no icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

// Image effect: None
public class NoneEffect extends ColorEffectBase
                        implements EffectMenuItem
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCapabilities()
	{
		// Integer.MAX_VALUE sets every non-sign bit, 0 through 30, so any test against a positive
		// capability flag succeeds.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public int getDisabledImageSettings()
	{
		// none
		return 0;
	}

	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// Returns null for every usage, so no icon is attached.
		return null;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.snapbooth_effect_normal;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public NoneEffect(HTCCamera cameraActivity)
	{
		super("none", cameraActivity);
	}
}
