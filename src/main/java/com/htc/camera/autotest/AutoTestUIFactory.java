/*
 * Component builder named "AutoTest UI" whose createComponent returns a new AutoTestUI bound to
 * the given camera activity on every call.
 */
package com.htc.camera.autotest;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class AutoTestUIFactory extends HTCCameraComponentBuilder {

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createAutoTestUI(cameraActivity);
    }

    public AutoTestUIFactory() {
        super("AutoTest UI");
    }

    public AutoTestUI createAutoTestUI(HTCCamera cameraActivity) {
        return new AutoTestUI(cameraActivity);
    }
}
