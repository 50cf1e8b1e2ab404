/*
 * Scene factory that creates FlowersScene instances; its availability comes from
 * SceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Flowers scene effect factory
 */
public final class FlowersSceneFactory extends SceneEffectFactoryBase {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createFlowersScene(hostActivity);
    }
    public FlowersScene createFlowersScene(HTCCamera hostActivity) {
        return new FlowersScene(hostActivity);
    }
}
