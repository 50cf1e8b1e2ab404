/*
 * Camera component whose teardown calls releaseResources before the base deinitializeOverride,
 * while its setup runs the base initializeOverride first and adds nothing after it.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

class PowerSavingManager extends CameraComponent {
    PowerSavingManager(HTCCamera cameraActivity) {
        super("Power Saving Manager", true, cameraActivity);
    }

    @Override
    protected void deinitializeOverride() {
        releaseResources();

        HTCCamera cameraActivity = getCameraActivity();
        super.deinitializeOverride();
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        HTCCamera cameraActivity = getCameraActivity();
    }

    private void releaseResources() {
    }

}
