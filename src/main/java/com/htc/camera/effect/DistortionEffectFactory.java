/*
 * Creates DistortionEffect instances; availability is inherited from GpuEffectFactory and follows
 * DisplayDevice.supportGpuEffect().
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Distortion effect factory
 */
public final class DistortionEffectFactory extends GpuEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createDistortionEffect(hostActivity);
    }
    public DistortionEffect createDistortionEffect(HTCCamera hostActivity) {
        return new DistortionEffect(hostActivity);
    }
}
