/*
 * Defines the flowers scene, registered under the key "flowers" but shown with the macro title and
 * macro icons. The icon is chosen as in the other localized scenes: language-specific drawables
 * only for the expandable menu with the ChinaSense flag on. The scene also narrows the capability
 * mask inherited from SceneEffectBase.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

/**
 * Flowers scene effect
 */
public final class FlowersScene extends SceneEffectBase implements SceneMarker {
    public FlowersScene(HTCCamera hostActivity) {

        super("flowers", hostActivity);
    }

    /*
    * Method Override
    *
    * */

    @Override
    public int getTitleRes() {
        return R.string.scene_macro;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage){
        Drawable ret = null;
        // The language is only read when both conditions hold; any other usage uses the default
        // macro icon in the else branch.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU){
            switch(Util.getChinaSenseLanguage()){
                case TraditionalChinese:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_macro_zh_tw);
                    break;
                case SimplifiedChinese:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_macro_zh_cn);
                    break;
                default:
                    ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_macro);
                    break;
            }
        }
        else {
            ret = getCameraActivity().getResources().getDrawable(R.drawable.popupmenu_scene_macro);
        }
        return ret;
    }

    @Override
    public int getCapabilities() {
        // Clears only the bit with value 4 and keeps the rest of the inherited mask; for example,
        // an inherited 7 becomes 3, while an inherited 3 stays 3.
        return (super.getCapabilities() & ~4);
    }
}
