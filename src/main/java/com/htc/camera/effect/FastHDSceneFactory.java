/*
 * Video scene factory that creates FastHDScene instances. Its isAvailable override returns true
 * for any host activity instead of using the inherited check.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * FastHD scene effect factory
 */
public class FastHDSceneFactory extends VideoSceneEffectFactoryBase {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createFastHDScene(hostActivity);
    }
    public FastHDScene createFastHDScene(HTCCamera hostActivity) {
        return new FastHDScene(hostActivity);
    }
    @Override
    public boolean isAvailable(HTCCamera hostActivity){
        return true;
    }
}
