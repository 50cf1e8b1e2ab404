/*
 * Component builder for the effect controller, which is built on the CameraThread rather than the
 * activity and registered under the Realtime category. createComponent forwards to
 * createEffectController, which builds a new EffectController for the given thread on every call.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

/**
 * EffectController factory
 */
public final class EffectControllerFactory extends CameraThreadComponentBuilder {
    public EffectControllerFactory() {
        super("Effect Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createEffectController(cameraThread);
    }
    public EffectController createEffectController(CameraThread cameraThread) {
        return new EffectController(cameraThread);
    }
}
