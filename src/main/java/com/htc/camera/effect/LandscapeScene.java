/*
 * Describes the landscape scene effect, handing the base class its string key and overriding the
 * title, the capability mask and the menu icon. The icon uses a Chinese-language drawable only in
 * the expandable menu and only when that feature is enabled.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public final class LandscapeScene extends SceneEffectBase implements SceneMarker
{
    public LandscapeScene(HTCCamera context)
    {
        super("landscape", context);
    }

    public int getTitleRes()
    {
        return R.string.scene_landscape;
    }

    public int getCapabilities()
    {
        // Turns off only the value-4 bit; with a base mask of 12 the result is 8.
        return super.getCapabilities() & ~4;
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837615;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837799;
                break;
            case TraditionalChinese:
                resId = 2130837857;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
