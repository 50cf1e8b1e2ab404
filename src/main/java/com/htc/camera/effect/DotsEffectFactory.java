/*
 * Creates DotsEffect instances; whether they are available is decided by GpuEffectFactory through
 * DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Dots effect factory
 */
public final class DotsEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createDotsEffect(hostActivity);
    }
    public DotsEffect createDotsEffect(HTCCamera hostActivity) {
        return new DotsEffect(hostActivity);
    }
}
