/*
 * Builds a CountDownTimer bound to an HTCCamera activity, registered under the name
 * "CountDownTimer".
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class CountDownTimerFactory extends HTCCameraComponentBuilder {
    protected CountDownTimerFactory() {
        super("CountDownTimer");
    }

    public CountDownTimer create(HTCCamera cameraActivity) {
        return new CountDownTimer(cameraActivity);
    }

    @Override
    public Component createComponent(HTCCamera camera) {
        return this.create(camera);
    }
}
