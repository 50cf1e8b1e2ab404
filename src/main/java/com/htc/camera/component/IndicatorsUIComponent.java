/*
 * Builder that registers the component named Indicators and creates an IndicatorsUI bound to the
 * camera activity for each createComponent call.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class IndicatorsUIComponent extends HTCCameraComponentBuilder {
    protected IndicatorsUIComponent() {
        super("Indicators");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public IndicatorsUI createInstance(HTCCamera cameraActivity) {
        return new IndicatorsUI(cameraActivity);
    }
}
