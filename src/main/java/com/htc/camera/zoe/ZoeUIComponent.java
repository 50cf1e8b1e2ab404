/*
 * Builder that creates the Zoe UI for an HTCCamera under the Launch category, offered only when
 * the camera is not in service mode and the feature configuration permits Zoe.
 */
package com.htc.camera.zoe;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class ZoeUIComponent extends HTCCameraComponentBuilder {
    @Override
    public ZoeUI createComponent(HTCCamera htcCamera) {
        return new ZoeUI(htcCamera);
    }

    public ZoeUIComponent() {
        super("Zoe UI Controller", ComponentCategory.Launch);
    }

    @Override
    protected boolean isSupported(HTCCamera camera) {
        return !camera.isServiceMode() && FeatureConfig.canEnableZoe();
    }
}
