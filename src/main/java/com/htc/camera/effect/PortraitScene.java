/*
 * Sets up the portrait scene effect, which sets the capability bit with value 4 where the
 * close-up, landscape and text scenes clear it. Applying and cancelling the effect pass straight
 * to the base class, and the menu icon follows the same localized-drawable choice.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public final class PortraitScene extends SceneEffectBase implements SceneMarker
{
    public PortraitScene(HTCCamera context)
    {
        super("portrait", context);
    }

    public int getTitleRes()
    {
        return R.string.scene_portrait;
    }

    public int getCapabilities()
    {
        // Adds the value-4 bit to the base mask: a base of 3 gives 7, and a mask that already has
        // the bit is unchanged.
        return super.getCapabilities() | 4;
    }

    protected void applyEffect(EffectBase oldEffect)
    {
        super.applyEffect(oldEffect);
    }

    protected void cancelEffect(EffectBase newEffect)
    {
        super.cancelEffect(newEffect);
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837632;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837810;
                break;
            case TraditionalChinese:
                resId = 2130837868;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
