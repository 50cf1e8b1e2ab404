/*
 * Creates VignetteEffect instances; availability is inherited from GpuEffectFactory and follows
 * DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Vignette effect factory
 */
public final class VignetteEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createVignetteEffect(hostActivity);
    }
    public VignetteEffect createVignetteEffect(HTCCamera hostActivity) {
        return new VignetteEffect(hostActivity);
    }
}
