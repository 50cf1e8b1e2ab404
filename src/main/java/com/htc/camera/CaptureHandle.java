/*
 * Session handle for one capture, recording its camera mode, its camera type, and a capture time
 * built from the inherited creation time.
 */
package com.htc.camera;

import java.util.Date;

public class CaptureHandle extends SessionHandle {
    public final CameraMode cameraMode;
    public final CameraType cameraType;
    public final Date captureTime;

    public CaptureHandle(CameraMode cameraMode, CameraType cameraType) {
        super("Capture");
        this.cameraMode = cameraMode;
        this.cameraType = cameraType;
        this.captureTime = new Date(creationTime);
    }
}
