/*
 * Builder that creates a ZoeController on a camera thread under the Realtime category. The
 * component is supported only outside service mode and when the feature configuration allows Zoe.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.ComponentCategory;

public final class ZoeControllerComponent extends CameraThreadComponentBuilder {
    @Override
    public ZoeController createComponent(CameraThread cameraThread) {
        return new ZoeController(cameraThread);
    }

    public ZoeControllerComponent() {
        super("Zoe Controller", ComponentCategory.Realtime);
    }

    @Override
    protected boolean isSupported(HTCCamera camera) {
        return !camera.isServiceMode() && FeatureConfig.canEnableZoe();
    }
}
