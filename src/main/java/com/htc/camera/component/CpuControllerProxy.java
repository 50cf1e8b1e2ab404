/*
 * Exposes ICpuController through a ProxyComponent bound to a camera thread and that thread's
 * activity.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.ICpuController;

final class CpuControllerProxy extends ProxyComponent<ICpuController> implements ICpuController {
    CpuControllerProxy(CameraThread cameraThread) {
        super("CPU Controller (Proxy)", cameraThread, cameraThread.getCameraActivity(), ICpuController.class);
    }
}
