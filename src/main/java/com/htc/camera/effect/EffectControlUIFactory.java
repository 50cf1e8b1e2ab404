/*
 * Component builder labelled "Effect Control UI" that creates an EffectControlUI for the host
 * activity. createComponent forwards to the typed creator, which returns a new instance on each
 * call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * EffectControlUI factory
 */
public final class EffectControlUIFactory extends HTCCameraComponentBuilder {
    public EffectControlUIFactory() {
        super("Effect Control UI");
    }
    
    @Override
    public Component createComponent(HTCCamera camera) {
        return createEffectControlUI(camera);
    }
    public EffectControlUI createEffectControlUI(HTCCamera camera) {
        return new EffectControlUI(camera);
    }
}
