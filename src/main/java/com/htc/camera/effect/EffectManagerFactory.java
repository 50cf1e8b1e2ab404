/*
 * Component builder registered under the Launch category that creates the EffectManager for the
 * host activity. createComponent forwards to createEffectManager, and each call returns a new
 * manager bound to the given activity.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Effect manager factory
 */
public final class EffectManagerFactory extends HTCCameraComponentBuilder {
    public EffectManagerFactory() {
        super("Effect Manager", ComponentCategory.Launch);
    }

    @Override
    public Component createComponent(HTCCamera camera) {
        return createEffectManager(camera);
    }
    public EffectManager createEffectManager(HTCCamera camera) {
        return new EffectManager(camera);
    }
}
