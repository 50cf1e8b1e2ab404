/*
 * Pairs an availability test for a host activity with a creator for effects of type TEffect;
 * subclasses implement both.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * Effect factory base
 */
public abstract class EffectFactory<TEffect extends EffectBase> {
    public abstract boolean isAvailable(HTCCamera hostActivity);
    public abstract TEffect createEffect(HTCCamera hostActivity);
}
