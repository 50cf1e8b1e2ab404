/*
 * Color effect registered under the value "mono" with the grayscale title. It is marked as a menu
 * item, yet getMenuIcon returns null for every usage.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

/**
 * Grayscale effect
 */
public final class GrayscaleEffect extends ColorEffectBase implements EffectMenuItem {
    public GrayscaleEffect(HTCCamera hostActivity) {
        super("mono", hostActivity);
    }
    @Override
    public int getTitleRes() {
        return R.string.ui_effect_grayscale;
    }
    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
        return null;
    }
}
