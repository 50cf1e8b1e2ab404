/*
 * Describes the whiteboard scene, a SceneEffectBase keyed "text" and tagged with SceneMarker. It
 * clears one capability bit from the mask it inherits and picks a whiteboard menu icon, which is
 * localized for Chinese builds in the expandable menu.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

public class WhiteboardScene extends SceneEffectBase
                             implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public int getCapabilities()
	{
		// Removes bit value 4, as LandscapeEffect does. For example, a base mask of 5 becomes 1.
		return super.getCapabilities() & ~4;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// The _tc and _sc drawables are chosen only with the China feature on and an
		// expandable-menu usage; all other combinations return the plain whiteboard drawable.
		if (FeatureConfig.isSupportChinaSenseFeature() && purpose == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.whiteboard_tc);
				case SimplifiedChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.whiteboard_sc);
				default:
					return getCameraActivity().getResources().getDrawable(R.drawable.whiteboard);
			} 
		}
		else
		{
			return getCameraActivity().getResources().getDrawable(R.drawable.whiteboard);
		}
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.scene_whiteboard;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public WhiteboardScene(HTCCamera cameraActivity)
	{
		super("text", cameraActivity);
	}
}
