/*
 * Scene factory that creates EisScene instances; its isAvailable is inherited from
 * SceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Eis Scene effect factory
 */
public final class EisSceneFactory extends SceneEffectFactoryBase {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createEisScene(hostActivity);
    }
    public EisScene createEisScene(HTCCamera hostActivity) {
        return new EisScene(hostActivity);
    }
}
