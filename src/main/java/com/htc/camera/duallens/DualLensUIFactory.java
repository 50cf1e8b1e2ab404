/*
 * Builds the dual-lens block UI for an HTCCamera activity, with createComponent delegating to
 * createDualLensUI, which constructs a new DualLensUI on each call.
 */
package com.htc.camera.duallens;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class DualLensUIFactory extends HTCCameraComponentBuilder {
    public DualLensUIFactory() {
        super("Dual-lens block UI");
    }

    public DualLensUI createDualLensUI(HTCCamera htcCamera) {
        return new DualLensUI(htcCamera);
    }

    @Override
    public Component createComponent(HTCCamera htcCamera) {
        return createDualLensUI(htcCamera);
    }
}
