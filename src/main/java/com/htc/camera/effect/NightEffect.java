/*
 * Describes the low-light scene under the key "night", built on SceneEffectBase and tagged with
 * SceneMarker. It reports flash as unsupported and chooses a lowlight menu icon, which is
 * localized for Chinese builds when shown in the expandable menu.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

public final class NightEffect extends SceneEffectBase
                               implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isFlashSupported()
	{
		// Overrides the base answer unconditionally, so this scene never reports flash support,
		// whatever the device or base class would say.
		return false;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// The _tc and _sc drawables are used only for the expandable menu with the China feature
		// enabled. Other languages and all other usages fall back to the plain lowlight drawable.
		if (FeatureConfig.isSupportChinaSenseFeature() && purpose == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.lowlight_tc);
				case SimplifiedChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.lowlight_sc);
				default:
					return getCameraActivity().getResources().getDrawable(R.drawable.lowlight);
			} 
		}
		else
		{
			return getCameraActivity().getResources().getDrawable(R.drawable.lowlight);
		}
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.scene_lowlight;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public NightEffect(HTCCamera cameraActivity)
	{
		super("night", cameraActivity);
	}
}
