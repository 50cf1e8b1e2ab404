/*
 * Builds ContinuousBurstUI components for an HTCCamera activity. These are offered only where
 * ContinuousBurstController reports support.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class ContinuousBurstUIFactory extends HTCCameraComponentBuilder {
    protected ContinuousBurstUIFactory() {
        super("Continuous Burst UI");
    }

    public ContinuousBurstUI create(HTCCamera cameraActivity) {
        return new ContinuousBurstUI(cameraActivity);
    }

    @Override
    protected boolean isSupported(HTCCamera activity) {
        // Support is decided entirely by ContinuousBurstController for the given activity.
        return ContinuousBurstController.isSupported(activity);
    }
    @Override
    public Component createComponent(HTCCamera camera) {
        return create(camera);
    }
}
