/*
 * Creates DepthOfFieldEffect instances; availability is inherited from GpuEffectFactory, so it
 * depends only on DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * DepthOfField effect factory
 */
public final class DepthOfFieldEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createDepthOfFieldEffect(hostActivity);
    }
    public DepthOfFieldEffect createDepthOfFieldEffect(HTCCamera hostActivity) {
        return new DepthOfFieldEffect(hostActivity);
    }
}
