/*
 * Base for GPU effect factories. Availability ignores the host activity and depends only on
 * DisplayDevice.supportGpuEffect(); the method is final, so subclasses cannot change it.
 */
package com.htc.camera.effect;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;

/**
 * GPU effect factory base
 */
public abstract class GpuEffectFactory<TEffect extends GpuEffectBase> extends EffectFactory<TEffect>{
    @Override
    public final boolean isAvailable(HTCCamera hostActivity) {
        return DisplayDevice.supportGpuEffect();
    }
}
