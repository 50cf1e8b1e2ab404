/*
 * Base factory for color effects whose availability check returns true for any host activity.
 * Subclasses only supply createEffect.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Color effect factory base
 */
public abstract class ColorEffectFactory<TEffect extends ColorEffectBase> extends EffectFactory<TEffect> {
    @Override
    public final boolean isAvailable(HTCCamera hostActivity) {
        return true;
    }
}
