/*
 * Builds the realtime component named "Dual-Camera UI" for the camera activity. createComponent
 * forwards to createUI, so both entry points return a new DualCameraUI bound to that activity.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class DualCameraUIComponent extends HTCCameraComponentBuilder {


    public DualCameraUIComponent() {
        super("Dual-Camera UI", ComponentCategory.Realtime);
    }
    public DualCameraUI createUI(HTCCamera cameraActivity) {
        return new DualCameraUI(cameraActivity);
    }
    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return this.createUI(cameraActivity);
    }
}
