/*
 * Photo scene that switches the HDR UI component into HDR mode when the scene is applied and out
 * of it when the scene is canceled, and supplies its menu icon and title string. Both apply and
 * cancel first resolve the component through linkToComponents, which looks it up by id once and
 * keeps the reference. If the component cannot be found they log an error and change nothing. The
 * scene reports flash as supported and does not run in fast shot-to-shot mode.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.component.HdrUI;
import com.htc.camera.imaging.ImageUtility;

//==============================================================================
//  HDR scene effect.
//==============================================================================
@SuppressWarnings("unused")
public final class HdrScene extends SceneEffectBase implements SceneMarker {
//==============================================================================
    
    
    //==============================
    //  Private Fields
    //==============================
    private HdrUI                        m_HdrUI;
    
    
    //==============================
    //  Constructor
    //==============================
    /**
     * Construct HDR scene effect with current HTC camera activity.
     * @param cameraActivity The current HTC camera activity.
     *
     * @see EffectBase#EffectBase(String, HTCCamera)
     */
    public HdrScene(HTCCamera cameraActivity) {
        super("hdr", cameraActivity);
    }

    
    //==============================
    //  Promoted Overrides (EffectBase)
    //==============================
    @Override
    protected void applyEffect(EffectBase prevEffect) {
        if (linkToComponents()) {
            // Runs only after the component link succeeded, so m_HdrUI is non-null here.
            m_HdrUI.enterHdrMode(0);
        }
        else {
            LOG.E(TAG, "Cannot link to HDR UI");
        }
    }
    
    @Override
    protected void cancelEffect(EffectBase newEffect) {
        if (linkToComponents()) {
            // Passes 1 only when there is a new effect and it will restart the preview after being
            // applied; a null newEffect, or one that keeps the preview running, passes 0.
            m_HdrUI.exitHdrMode(newEffect != null && newEffect.willRestartPreviewAfterApplying() ? 1 : 0);
        }
        else {
            LOG.E(TAG, "Cannot link to HDR UI");
        }
    }
    
    @Override
    public boolean isFlashSupported() {
        // Always true, so flash stays available while this scene is active.
        return true;
    }
    
    @Override
    public boolean isFastShotToShotMode() {
        // Always false, so this scene does not take the fast shot-to-shot path.
        return false;
    }


    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
        Drawable effectDrawable = null;

        // Language-specific icons are used only with the China Sense feature on and for the
        // expandable menu; other usages always get the generic HDR icon.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_trad_chinese_hdr);
                    break;
                case SimplifiedChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_simp_chinese_hdr);
                    break;
                // Any other China Sense language falls back to the generic HDR icon.
                default:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hdr);
                    break;
            }
        }
        else
        {
            effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hdr);
        }

        return effectDrawable;

    }

    //==============================
    //  Promoted Overrides (SceneEffectBase)
    //==============================
    @Override
    public int getTitleRes() {
        return R.string.settings_capture_mode_hdr;
    }


    //==============================
    //  Private Implementations
    //==============================
    private boolean linkToComponents() {
        // Starts true so an already linked component reports success without another lookup.
        boolean succeeded = true;
        if (m_HdrUI == null) {
            // Looked up by the fixed id "HDR UI"; the cast relies on that component being an
            // HdrUI.
            m_HdrUI = (HdrUI)getCameraActivity().getComponentManager().getComponent("HDR UI");
            if (m_HdrUI == null) {
                // A failed lookup leaves m_HdrUI null, so the next apply or cancel tries the
                // lookup again.
                succeeded = false;
            }
        }
        return succeeded;
    }

}
