/*
 * Creates VintageRedEffect instances; availability comes from GpuEffectFactory through
 * DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Vintage red effect factory
 */
public final class VintageRedEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createVintageRedEffect(hostActivity);
    }
    public VintageRedEffect createVintageRedEffect(HTCCamera hostActivity) {
        return new VintageRedEffect(hostActivity);
    }
}
