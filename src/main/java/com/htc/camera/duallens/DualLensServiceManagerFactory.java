/*
 * Builds the dual-lens service manager for a given camera thread, with createComponent delegating
 * to createServiceManager, which returns a new manager on each call.
 */
package com.htc.camera.duallens;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;

public final class DualLensServiceManagerFactory extends CameraThreadComponentBuilder {
    public DualLensServiceManagerFactory() {
        super("Dual-lens Service Manager");
    }

    public DualLensServiceManager createServiceManager(CameraThread cameraThread) {
        return new DualLensServiceManager(cameraThread);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createServiceManager(cameraThread);
    }

    /**
     * Support depends only on DisplayDevice.hasSubCamera(), so devices without a sub camera never
     * get this component, whatever htcCamera is passed.
     */
    @Override
    protected boolean isSupported(HTCCamera htcCamera) {
        return DisplayDevice.hasSubCamera();
    }
}
