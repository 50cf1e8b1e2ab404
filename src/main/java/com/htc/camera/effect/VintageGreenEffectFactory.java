/*
 * Creates VintageGreenEffect instances; availability is inherited from GpuEffectFactory, so it
 * depends on DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Vintage green effect factory
 */
public final class VintageGreenEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createVintageGreenEffect(hostActivity);
    }
    public VintageGreenEffect createVintageGreenEffect(HTCCamera hostActivity) {
        return new VintageGreenEffect(hostActivity);
    }
}
