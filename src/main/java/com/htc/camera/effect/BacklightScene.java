/*
 * Defines the backlight scene as a SceneEffectBase registered under the key "backlight", giving
 * its title string and its popup-menu icon. The icon lookup picks a language-specific drawable
 * only when FeatureConfig.isSupportChinaSenseFeature() is true and the request is for the
 * expandable menu. Every other case falls back to the default backlight icon.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

/**
 * Backlight scene effect
 */
public final class BacklightScene extends SceneEffectBase implements SceneMarker {

    /**
     * The class is final, so this protected constructor can only be called from code in the
     * com.htc.camera.effect package.
     */
    protected BacklightScene(HTCCamera cameraActivity) {

        super("backlight", cameraActivity);
    }

    /*
    * Method Override
    *
    * */

    @Override
    public int getTitleRes() {

        return R.string.scene_backlight;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage){
        Drawable ret = null;
        // Both conditions must hold before the language is read; for example, any usage other than
        // EXPANDABLE_MENU goes straight to the else branch.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU){
            switch(Util.getChinaSenseLanguage()){
                case TraditionalChinese:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_backlight_zh_tw);
                    break;
                case SimplifiedChinese:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_backlight_zh_cn);
                    break;
                // Any other value from Util.getChinaSenseLanguage() gets the same default icon as
                // the else branch.
                default:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_backlight);
                    break;
            }
        }
        else {
            ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_backlight);
        }
        return ret;
    }
}
