/*
 * GPU menu effect "vintage-high" that sets up the "1_lomo" GPU effect with two parameters and
 * returns no menu icon. It matches vintage-green and vintage-red except that the first integer of
 * GE-param0 is 0 here, versus 1 and 2, and that it uses its own title string.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class VintageHighEffect extends GpuEffectBase implements EffectMenuItem {
    public VintageHighEffect(HTCCamera hostActivity) {
        super("vintage-high",hostActivity,
                new GpuEffectInfo("1_lomo",
                        new GpuEffectParameters[]{
                                new GpuEffectParameters("GE-param0", 0, 0, 0, 0, true),
                                new GpuEffectParameters("GE-param1", 0, 0, 0, 0, false)
                        }
                ));
    }
    @Override
    public int getTitleRes() {
        return R.string.ui_effect_vintage_dark;
    }
    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
        return null;
    }
}
