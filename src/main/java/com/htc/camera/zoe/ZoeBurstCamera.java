/*
 * Auto-burst camera bound to the given camera thread, registered under a fixed name and made
 * invisible as soon as it is constructed.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.burst.AutoBurstCameraBase;

final class ZoeBurstCamera extends AutoBurstCameraBase {
    ZoeBurstCamera(CameraThread cameraThread) {
        super("QCT Zoe Camera", cameraThread);
        setVisibility(false);
    }
}
