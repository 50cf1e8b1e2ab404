/*
 * Provides the low-light scene effect, passing its string key to the base class and overriding the
 * title, flash support and the menu icon. The icon stays on a default drawable unless the
 * China-sense feature applies to the expandable menu.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public final class LowlightScene extends SceneEffectBase implements SceneMarker
{
    public LowlightScene(HTCCamera context)
    {
        super("night", context);
    }

    public int getTitleRes()
    {
        return R.string.scene_lowlight;
    }

    public boolean isFlashSupported()
    {
        // Reports flash as unavailable for this scene, whatever the base class would say.
        return false;
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837621;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837802;
                break;
            case TraditionalChinese:
                resId = 2130837860;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
