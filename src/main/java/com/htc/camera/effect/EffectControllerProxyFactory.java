/*
 * Component builder that creates the activity-side EffectControllerProxy, labelled "(UI)". Unlike
 * the thread-side controller factory, it passes no category. Each createComponent call returns a
 * new proxy.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * EffectControllerProxy factory
 */
public final class EffectControllerProxyFactory extends HTCCameraComponentBuilder {
    public EffectControllerProxyFactory() {
        super("Effect Controller Proxy (UI)");
    }

    @Override
    public Component createComponent(HTCCamera camera) {
        return createEffectControllerProxy(camera);
    }
    public EffectControllerProxy createEffectControllerProxy(HTCCamera camera) {
        return new EffectControllerProxy(camera);
    }
}
