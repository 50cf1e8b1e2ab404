/*
 * GPU menu effect "vintage-green" that sets up the "1_lomo" GPU effect with two parameters and
 * returns no menu icon. The vintage-high and vintage-red effects use the same effect name. This
 * one differs from them only in the first integer of GE-param0 (1 here, 0 and 2 there) and in its
 * title string.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class VintageGreenEffect extends GpuEffectBase implements EffectMenuItem {
    public VintageGreenEffect(HTCCamera hostActivity) {
        super("vintage-green",hostActivity,
                new GpuEffectInfo("1_lomo",
                        new GpuEffectParameters[]{
                                new GpuEffectParameters("GE-param0", 1, 0, 0, 0, true),
                                new GpuEffectParameters("GE-param1", 0, 0, 0, 0, false)
                        }
                ));
    }
    @Override
    public int getTitleRes() {
        return R.string.ui_effect_vintage_cold;
    }
    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
        return null;
    }
}
