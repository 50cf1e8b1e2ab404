/*
 * Event arguments for a capture: its handle, the camera mode taken from that handle, and an
 * optional failure reason.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class CaptureEventArgs extends EventArgs {
    public final CameraMode cameraMode;
    public final CaptureHandle captureHandle;
    public final CaptureFailedReason failedReason;

    public CaptureEventArgs(CaptureHandle captureHandle) {
        this(captureHandle, null);
    }

    public CaptureEventArgs(CaptureHandle captureHandle, CaptureFailedReason failedReason) {
        // A null handle is allowed and gives a null cameraMode; the one-argument constructor
        // leaves failedReason null.
        CameraMode cameraMode = null;
        if (captureHandle != null) {
            cameraMode = captureHandle.cameraMode;
        }
        this.cameraMode = cameraMode;
        this.captureHandle = captureHandle;
        this.failedReason = failedReason;
    }
}
