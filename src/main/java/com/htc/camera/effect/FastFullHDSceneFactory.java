/*
 * Video scene factory that creates FastFullHDScene instances. It overrides isAvailable to return
 * true for every host activity, replacing the check inherited from VideoSceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * FastFullHD scene effect factory
 */
public class FastFullHDSceneFactory extends VideoSceneEffectFactoryBase {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createFastFullHDScene(hostActivity);
    }
    public FastFullHDScene createFastFullHDScene(HTCCamera hostActivity) {
        return new FastFullHDScene(hostActivity);
    }
    @Override
    public boolean isAvailable(HTCCamera hostActivity){
        return true;
    }
}
