/*
 * Creates VintageHighEffect instances; availability comes from GpuEffectFactory through
 * DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Vintage high effect factory
 */
public final class VintageHighEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createVintageHighEffect(hostActivity);
    }
    public VintageHighEffect createVintageHighEffect(HTCCamera hostActivity) {
        return new VintageHighEffect(hostActivity);
    }
}
