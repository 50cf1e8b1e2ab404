/*
 * Models the text scene effect, passing its string key to the base class and supplying its title,
 * a capability mask and a menu icon. The icon is resolved through the camera activity's resources
 * on each call.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;

public class TextScene extends SceneEffectBase implements SceneMarker
{
    public TextScene(HTCCamera camera)
    {
        super("text", camera);
    }

    public int getTitleRes()
    {
        return R.string.scene_whiteboard;
    }

    public int getCapabilities()
    {
        // Keeps every base bit except the one with value 4; a base mask of 5 yields 1.
        return ~4 & super.getCapabilities();
    }

    public Drawable getMenuIcon(ImageUsage usage)
    {
        int resId = 2130837649;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage())
            {
            default:
                break;
            case SimplifiedChinese:
                resId = 2130837813;
                break;
            case TraditionalChinese:
                resId = 2130837871;
                break;
            }
        }
        return getCameraActivity().getResources().getDrawable(resId);
    }
}
