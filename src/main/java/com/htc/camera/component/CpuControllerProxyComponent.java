/*
 * Builder for the Realtime-category CPU controller proxy, created on the camera thread for each
 * request and reported as supported only when DisplayDevice.isHtcDevice() returns true.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;

class CpuControllerProxyComponent extends CameraThreadComponentBuilder {
    CpuControllerProxyComponent() {
        super("CPU Controller (Proxy)", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public CpuControllerProxy createInstance(CameraThread cameraThread) {
        return new CpuControllerProxy(cameraThread);
    }

    @Override
    protected boolean isSupported(HTCCamera htcCamera) {
        return DisplayDevice.isHtcDevice();
    }
}
