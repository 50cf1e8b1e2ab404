/*
 * Describes the "steadyphoto" scene: its title string, no flash support, no fast shot-to-shot
 * mode, and a menu icon that can vary with the China Sense feature and language. When that feature
 * is off or the icon is for any usage other than the expandable menu, the default drawable is
 * returned.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

import java.util.Hashtable;

public final class EisScene extends SceneEffectBase implements SceneMarker
{
	public EisScene(HTCCamera cameraActivity)
	{
		super("steadyphoto", cameraActivity);
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.settings_capture_mode_eis;
	}
	
	@Override
	public boolean isFlashSupported()
	{
		return false;
	}
	
	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
	{
		// EIS menu icon need for ChinaSense
		Drawable eisMenuIcon;
		// A language-specific icon is chosen only when both conditions hold. Traditional and
		// simplified Chinese each get their own drawable, and any other language shares the
		// default one.
		if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
		{
			switch(Util.getChinaSenseLanguage())
			{
				case TraditionalChinese:
					eisMenuIcon = getCameraActivity().getResources().getDrawable(2130837842);
					break;
				case SimplifiedChinese:
					eisMenuIcon = getCameraActivity().getResources().getDrawable(2130837784);
					break;
				default:
					eisMenuIcon = getCameraActivity().getResources().getDrawable(2130837570);
					break;
			}
		}
		else
			eisMenuIcon = getCameraActivity().getResources().getDrawable(2130837570);
		
		return eisMenuIcon;
	}
	
	@Override
	public boolean isFastShotToShotMode()
	{
		return false;
	}
	
	private static final Hashtable<CameraType, Boolean> m_SupportTable = new Hashtable<CameraType, Boolean>();
}
