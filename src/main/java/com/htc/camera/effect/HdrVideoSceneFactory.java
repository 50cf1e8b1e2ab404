/*
 * Video scene factory that creates HdrVideoScene instances. Its isAvailable override returns true
 * for every host activity.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * HDR video scene effect factory
 */
public class HdrVideoSceneFactory extends VideoSceneEffectFactoryBase {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createHdrVideoScene(hostActivity);
    }
    public HdrVideoScene createHdrVideoScene(HTCCamera hostActivity) {
        return new HdrVideoScene(hostActivity);
    }
    @Override
    public boolean isAvailable(HTCCamera hostActivity){
        return true;
    }
}
