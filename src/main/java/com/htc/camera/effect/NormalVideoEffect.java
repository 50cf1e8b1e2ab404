/*
 * Describes the normal video scene under the key "normal-video", a VideoSceneBase tagged with
 * VideoSceneMarker. It grants every capability bit, returns false from isFixedResolution, and
 * picks a menu icon that may be localized for Chinese builds.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

//----------------------------------------------------------------------------
//Normal video scene
public class NormalVideoEffect  extends       VideoSceneBase
                                implements   VideoSceneMarker
{
	/**
	 * The constructor is protected, so instances can come only from this package or from
	 * subclasses.
	 */
	protected NormalVideoEffect(HTCCamera cameraActivity)
	{
		super("normal-video", cameraActivity);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getCapabilities()
	{
		// Integer.MAX_VALUE sets bits 0 to 30, so any positive capability flag tested against this
		// mask is present.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isFixedResolution()
	{
		return false;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage purpose)
	{
		// The localized video_normal drawables are chosen only for the expandable menu with the
		// China feature on; otherwise the plain drawable is returned.
		if (FeatureConfig.isSupportChinaSenseFeature() && purpose == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch (Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.video_normal_tc);
				case SimplifiedChinese:
					return getCameraActivity().getResources().getDrawable(R.drawable.video_normal_sc);
				default:
					return getCameraActivity().getResources().getDrawable(R.drawable.video_normal);
			} 
		}
		else
		{
			return getCameraActivity().getResources().getDrawable(R.drawable.video_normal);
		}
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.settings_capture_mode_normal;
	}

}
