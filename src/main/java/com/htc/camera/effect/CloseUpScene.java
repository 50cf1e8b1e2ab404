/*
 * Defines a close-up scene effect identified by the string passed to the base class. It supplies
 * its title, a capability mask with one bit cleared, and a menu icon that switches to a
 * Chinese-language drawable in the expandable menu.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public final class CloseUpScene extends SceneEffectBase implements SceneMarker
{
    public CloseUpScene(HTCCamera context)
    {
        super("flowers", context);
    }

    public int getTitleRes()
    {
        return R.string.scene_macro;
    }

    public int getCapabilities()
    {
        // Clears only the bit with value 4: a base mask of 7 becomes 3.
        return super.getCapabilities() & ~4;
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837617;
        // A localized icon replaces the default only when both conditions hold.
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837800;
                break;
            case TraditionalChinese:
                resId = 2130837858;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
