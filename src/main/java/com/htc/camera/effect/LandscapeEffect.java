/*
 * Describes the landscape scene, which reuses SceneEffectBase under the key "landscape" and is
 * tagged with SceneMarker. It narrows the capability mask it inherits and picks a menu icon that
 * may be localized for Chinese-language builds.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

public final class LandscapeEffect extends SceneEffectBase
                                   implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCapabilities()
	{
		// Clears bit value 4 from whatever the base class reports. For example, a base mask of 7
		// becomes 3, and a mask without that bit passes through unchanged.
		return super.getCapabilities() & ~4;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// Localized icons apply only when the China feature flag is on and the icon is requested
		// for the expandable menu; every other usage gets the plain landscape drawable.
		if (FeatureConfig.isSupportChinaSenseFeature() && purpose == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.landscape_tc);
				case SimplifiedChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.landscape_sc);
				default:
					return getCameraActivity().getResources().getDrawable(R.drawable.landscape);
			} 
		}
		else
		{
			return getCameraActivity().getResources().getDrawable(R.drawable.landscape);
		}
	}

	@Override
	public int getTitleRes()
	{
		return R.string.scene_landscape;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public LandscapeEffect(HTCCamera cameraActivity)
	{
		super("landscape", cameraActivity);
	}
}
