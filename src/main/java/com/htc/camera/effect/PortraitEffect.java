/*
 * Describes the portrait scene under the key "portrait", a SceneEffectBase tagged with
 * SceneMarker. It adds one capability bit to the mask it inherits and picks a possibly localized
 * menu icon. Applying and cancelling are left to the base class.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

public final class PortraitEffect extends SceneEffectBase
                                  implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCapabilities()
	{
		// Sets bit value 4 on the base mask, where the landscape and whiteboard scenes clear it.
		// For example, a base mask of 3 becomes 7.
		return super.getCapabilities() | 4;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// Only the expandable menu with the China feature enabled gets the _tc or _sc drawable;
		// every other case returns the plain portrait drawable.
		if (FeatureConfig.isSupportChinaSenseFeature() && purpose == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.portrait_tc);
				case SimplifiedChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.portrait_sc);
				default:
					return getCameraActivity().getResources().getDrawable(R.drawable.portrait);
			} 
		}
		else
		{
			return getCameraActivity().getResources().getDrawable(R.drawable.portrait);
		}
	}

	@Override
	public int getTitleRes()
	{
		return R.string.scene_portrait;
	}
	 
	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
		// Both overrides only delegate, so cancelling and applying behave exactly as in
		// SceneEffectBase.
		super.cancelEffect(nextEffect);
	}
	
	@Override
	protected void applyEffect(EffectBase lastEffect)
	{
		super.applyEffect(lastEffect);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public PortraitEffect(HTCCamera cameraActivity)
	{
		super("portrait", cameraActivity);
	}
}
