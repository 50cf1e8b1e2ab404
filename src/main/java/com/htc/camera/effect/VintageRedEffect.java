/*
 * GPU menu effect "vintage-red" that sets up the "1_lomo" GPU effect with two parameters and
 * returns no menu icon. It matches vintage-green and vintage-high except that the first integer of
 * GE-param0 is 2 here, versus 1 and 0, and that it uses its own title string.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public class VintageRedEffect extends GpuEffectBase implements EffectMenuItem {
    public VintageRedEffect(HTCCamera hostActivity) {
        super("vintage-red",hostActivity,
                new GpuEffectInfo("1_lomo",
                        new GpuEffectParameters[]{
                                new GpuEffectParameters("GE-param0", 2, 0, 0, 0, true),
                                new GpuEffectParameters("GE-param1", 0, 0, 0, 0, false)
                        }
                ));
    }
    @Override
    public int getTitleRes() {
        return R.string.ui_effect_vintage_warm;
    }
    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
        return null;
    }
}
