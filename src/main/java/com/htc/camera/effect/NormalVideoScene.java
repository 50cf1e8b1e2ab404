/*
 * Represents the ordinary video scene: its resolution is not fixed, it advertises every capability
 * bit instead of a mask derived from the base class, and it picks its menu icon by usage and
 * China-sense language. Its constructor is protected, so only this package or subclasses can
 * create instances.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public class NormalVideoScene extends VideoSceneBase implements VideoSceneMarker
{
    protected NormalVideoScene(HTCCamera context)
    {
        super("normal-video", context);
    }

    public int getCapabilities()
    {
        // All bits except the sign bit are set, so any capability flag tested here is reported as
        // present.
        return Integer.MAX_VALUE;
    }

    public int getTitleRes()
    {
        return R.string.settings_capture_mode_normal;
    }

    public boolean isFixedResolution()
    {
        return false;
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837575;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837773;
                break;
            case TraditionalChinese:
                resId = 2130837831;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
