/*
 * Holds up to three effect classes, named primary, secondary and tertiary; the public fields start
 * as null.
 */
package com.htc.camera.effect;

public class EffectClassSet {
    public Class<? extends EffectBase> primaryEffectClass;
    public Class<? extends EffectBase> secondaryEffectClass;
    public Class<? extends EffectBase> tertiaryEffectClass;
}
