/*
 * Defines the "gifmode" scene effect, which only drives a GIF mode UI component: applying or
 * cancelling the scene calls enterGifMode or exitGifMode on the component named "Gif Mode UI",
 * while applyEffect and cancelEffect do nothing. Before each transition, linkToComponents looks
 * the UI up and caches it, and a transition from or to this same scene is skipped. The scene
 * reports capabilities only when DisplayDevice.ishtcChina() is true and the SDK is below Android
 * M. It declares fast shot-to-shot, a fixed resolution, flash support, no self-timer and a preview
 * restart after applying.
 */
package com.htc.camera.sina;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.SceneEffectBase;
import com.htc.camera.effect.SceneMarker;
import com.htc.camera.imaging.ImageUtility;

public final class GifModeScene extends SceneEffectBase implements SceneMarker {
    private GifModeUI m_UI;

    public GifModeScene(HTCCamera camera) {
        super("gifmode", camera);
    }

    @Override
    public int getCapabilities() {
        int capabilities = 0;
        if (!DisplayDevice.ishtcChina()) {
            LOG.V(TAG, "non-China sku no GIF");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LOG.V(TAG, "China sku on Android M no GIF");
        } else {
            // 17 is returned as the capability value; both other branches leave 0.
            capabilities = 17;
        }
        return capabilities;
    }

    @Override
    protected void applyEffect(EffectBase prevEffect) {
        // noop
    }

    @Override
    protected void cancelEffect(EffectBase nextEffect) {
        // noop
    }

    private boolean linkToComponents() {
        if (m_UI == null) {
            // The component is found by name and cast, so a different type registered under this
            // name would throw ClassCastException.
            m_UI = (GifModeUI) this.getCameraActivity().getComponentManager()
                    .getComponent("Gif Mode UI");
        }

        return (m_UI != null);
    }

    @Override
    protected void prepareApplyEffect(EffectBase prevEffect, int enterMode) {
        if (this.linkToComponents()) {
            if (prevEffect == this) {
                LOG.V(TAG, "applyEffect() - prevEffect is the same. Return");
            } else {
                // Only bit 0 of enterMode is passed on, e.g. enterMode 3 gives 1 and enterMode 2
                // gives 0.
                final int enterFlag = (enterMode & 1) != 0 ? 1 : 0;
                m_UI.enterGifMode(enterFlag);
            }
        } else {
            LOG.E(TAG, "Cannot link to GifMode UI");
        }

    }

    @Override
    protected void prepareCancelEffect(EffectBase nextEffect, int exitMode) {
        if (this.linkToComponents()) {
            if (nextEffect == this) {
                LOG.V(TAG, "cancelEffect() - nextEffect is the same. Return");
            } else {
                // The flag is 0 only when bit 0 of exitMode is clear and no following effect
                // restarts the preview. For example, exitMode 0 with nextEffect null gives 0,
                // while exitMode 0 with a next effect whose willRestartPreviewAfterApplying is
                // true gives 1.
                final int exitFlag = ((exitMode & 1) == 0)
                        && (nextEffect == null || !nextEffect.willRestartPreviewAfterApplying()) ? 0 : 1;
                m_UI.exitGifMode(exitFlag);
            }
        } else {
            LOG.E(TAG, "Cannot link to GifMode UI");
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.sina_camera_scene_gifmode;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
        Drawable icon;
        // Language-specific icons are used only for the expandable menu with the China Sense
        // feature on; other languages and all other usages get ic_scene_gif.
        if (FeatureConfig.isSupportChinaSenseFeature() && (usage==ImageUtility.ImageUsage.EXPANDABLE_MENU)) {
            switch (Util.getChinaSenseLanguage()) {
            case TraditionalChinese:
                icon = this.getCameraActivity().getResources().getDrawable(R.drawable.ic_cn_ui_sense_fastvine_tw);
                break;
            case SimplifiedChinese:
                icon = this.getCameraActivity().getResources().getDrawable(R.drawable.ic_cn_ui_sense_fastvine);
                break;
            default:
                icon = this.getCameraActivity().getResources().getDrawable(R.drawable.ic_scene_gif);
                break;
            }
        } else {
            icon = this.getCameraActivity().getResources().getDrawable(R.drawable.ic_scene_gif);
        }

        return icon;
    }

    @Override
    public int getDisabledImageSettings() {
        return 0;
    }

    @Override
    public boolean isFastShotToShotMode() {
        return true;
    }

    @Override
    public boolean isFixedResolution() {
        return true;
    }

    @Override
    public boolean isFlashSupported() {
        return true;
    }

    @Override
    public boolean isSelfTimerSupported() {
        return false;
    }

    @Override
    public boolean willRestartPreviewAfterApplying() {
        // A scene leaving toward this one, if it computes its exit flag the way
        // prepareCancelEffect does, gets 1 because of this value.
        return true;
    }
}
