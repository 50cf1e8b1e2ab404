/*
 * Color effect factory for GrayscaleEffect. It is always available through ColorEffectFactory, and
 * its typed creator is final.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

/**
 * GrayscaleEffect factory
 */
public class GrayscaleEffectFactory extends ColorEffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createGrayscaleEffect(hostActivity);
    }
    public final GrayscaleEffect createGrayscaleEffect(HTCCamera hostActivity) {
        return new GrayscaleEffect(hostActivity);
    }
}
